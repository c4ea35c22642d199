/* Stand-in for Google Play services' GoogleAnalytics (not served as a jar): hands out trackers that send nothing. */
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new GoogleAnalytics();
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        Log.d("GoogleAnalytics", "newTracker " + trackingId);
        return new Tracker();
    }
}
