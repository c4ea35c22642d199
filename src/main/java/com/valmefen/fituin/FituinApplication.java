/*
 * Sets up app-wide services once at process start and lazily creates a single analytics tracker on
 * first request.
 */
package com.valmefen.fituin;

import android.app.Application;

import com.fiksu.asotracking.FiksuTrackingManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.valmefen.fituin.image.ImageCacheUtil;
import com.valmefen.fituin.network.RequestQueueManager;

public class FituinApplication extends Application{

    private Tracker tracker;

    /**
     * Synchronized so that concurrent first calls cannot each build a tracker; later calls return
     * the same one.
     */
    public final synchronized Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker("UA-XXXXXXXX-X");
        }
        return tracker;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
    	
    	// AppConfig.isChinaRegion is true by default, so this initialization is skipped unless
    	// that flag is changed.
    	if (!AppConfig.isChinaRegion)
    		FiksuTrackingManager.initialize(this);
        
        // request queue should be initialized.
        RequestQueueManager.init(getApplicationContext());
        ImageCacheUtil.init(this);
    }
}
