package com.valmefen.fituin.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and member data, kept in one SharedPreferences file of the application
 * context.
 */
public final class Prefs {
	private final SharedPreferences prefs;

	private Prefs(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences("fituin", Context.MODE_PRIVATE);
	}

	public static Prefs getInstance(Context context) {
		return new Prefs(context);
	}

	/**
	 * Returns null when the key is absent.
	 */
	public String getString(String key) {
		return prefs.getString(key, null);
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).apply();
	}

	public int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		prefs.edit().putInt(key, value).apply();
	}

	public boolean getBoolean(String key) {
		return prefs.getBoolean(key, false);
	}

	public void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).apply();
	}

	public String getMemNo() {
		return getString("mem_no");
	}

	public boolean hasMemNo() {
		return getMemNo() != null && getMemNo().length() > 0;
	}

	/**
	 * The label analytics reports for the user: the member number, or "" before login.
	 */
	public String getUserId() {
		return hasMemNo() ? getMemNo() : "";
	}

	/**
	 * Logout: every key is removed.
	 */
	public void clear() {
		prefs.edit().clear().apply();
	}
}
