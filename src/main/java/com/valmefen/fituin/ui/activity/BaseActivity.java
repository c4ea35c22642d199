package com.valmefen.fituin.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.valmefen.fituin.util.Prefs;

/**
 * Base of the app's activities: after onCreate, subclasses find themselves as mActivity and
 * mContext, and the app settings as mPref.
 */
public class BaseActivity extends Activity {
	protected Activity mActivity;
	protected Context mContext;
	protected Prefs mPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActivity = this;
		mContext = this;
		mPref = Prefs.getInstance(this);
	}
}
