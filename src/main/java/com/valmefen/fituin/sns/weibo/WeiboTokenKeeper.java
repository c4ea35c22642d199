package com.valmefen.fituin.sns.weibo;

import android.content.Context;

/**
 * Keeps the Weibo access token in its own preferences file.
 */
public final class WeiboTokenKeeper {
    private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

    public static void clear(Context context) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
