/* Stand-in for an outside analytics agent's EventTracker (not served as a jar): logs each call, sends nothing. */
package com.analytics.tracking;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class EventTracker {
    private static final String TAG = "EventTracker";

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        Log.d(TAG, "event " + eventId + " " + params);
    }

    public static void beginEvent(String eventId) {
        Log.d(TAG, "begin " + eventId);
    }

    public static void endEvent(String eventId) {
        Log.d(TAG, "end " + eventId);
    }

    public static void onPageStart(String page) {
        Log.d(TAG, "page start " + page);
    }

    public static void onPageEnd(String page) {
        Log.d(TAG, "page end " + page);
    }

    public static void onResume(Context context) {
        Log.d(TAG, "resume");
    }

    public static void onPause(Context context) {
        Log.d(TAG, "pause");
    }
}
