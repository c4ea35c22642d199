/* Stand-in for an outside analytics agent's EventTracker (not served as a jar): logs each call, sends nothing.
   The calls it shares with com.a.a.b hand on to that stand-in. */
package com.analytics.tracking;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class EventTracker {
    private static final String TAG = "EventTracker";

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        com.a.a.b.a(context, eventId, params);
    }

    public static void beginEvent(String eventId) {
        Log.d(TAG, "begin " + eventId);
    }

    public static void endEvent(String eventId) {
        Log.d(TAG, "end " + eventId);
    }

    public static void onPageStart(String page) {
        com.a.a.b.a(page);
    }

    public static void onPageEnd(String page) {
        com.a.a.b.b(page);
    }

    public static void onResume(Context context) {
        com.a.a.b.b(context);
    }

    public static void onPause(Context context) {
        com.a.a.b.a(context);
    }
}
