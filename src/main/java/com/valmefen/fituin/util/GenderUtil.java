package com.valmefen.fituin.util;

import android.content.Context;

import com.valmefen.fituin.R;

/**
 * Genders as the model screens number them: 0 women, 1 men, 2 girl, 3 boy.
 */
public final class GenderUtil {
	private static final int[] NAMES = { R.string.menu_gender_women, R.string.menu_gender_men,
			R.string.menu_gender_girl, R.string.menu_gender_boy };

	public static String getGenderName(Context context, int gender) {
		return context.getString(NAMES[gender]);
	}
}
