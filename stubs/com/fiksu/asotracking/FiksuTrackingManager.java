/* Stand-in for the Fiksu app-store tracking SDK's FiksuTrackingManager (not served as a jar): logs, sends nothing. */
package com.fiksu.asotracking;

import android.app.Application;
import android.util.Log;

public class FiksuTrackingManager {
    public static void initialize(Application application) {
        Log.d("FiksuTrackingManager", "initialize " + application.getPackageName());
    }
}
