/* Stand-in for an analytics agent under its ProGuard name com.a.a.b (not served as a jar): logs each call, sends nothing. */
package com.a.a;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class b {
    private static final String TAG = "Analytics";

    /** onEvent */
    public static void a(Context context, String eventId, Map<String, String> params) {
        Log.d(TAG, "event " + eventId + " " + params);
    }

    /** onPageStart */
    public static void a(String page) {
        Log.d(TAG, "page start " + page);
    }

    /** onPageEnd */
    public static void b(String page) {
        Log.d(TAG, "page end " + page);
    }

    /** onResume */
    public static void b(Context context) {
        Log.d(TAG, "resume");
    }

    /** onPause */
    public static void a(Context context) {
        Log.d(TAG, "pause");
    }
}
