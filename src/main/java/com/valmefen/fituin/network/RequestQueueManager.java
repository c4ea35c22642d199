/*
 * Holds one process-wide Volley RequestQueue that requests in this package are sent through. init
 * must run once with a Context before getInstance, since getInstance returns null until then and
 * add would fail. Later init calls are ignored, keeping the first context's queue.
 */
package com.valmefen.fituin.network;

import android.content.Context;
import android.util.DisplayMetrics;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.valmefen.fituin.util.AppUtils;
import com.valmefen.fituin.util.BitmapCache;

/**
 * 네트웍 작업을 위해 Request Queue 를 관리하는 Singleton 객체
 */
public class RequestQueueManager {
    private static String TAG = RequestQueueManager.class.getSimpleName();

    private static RequestQueueManager instance = null;
    private RequestQueue requestQueue = null;

    private RequestQueueManager(Context context) {
        requestQueue = AppUtils.newRequestQueue(context, null, -1);
        // 화면 픽셀 수의 4배, double buffering
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Screen pixels times 4 times 2; a 1080 x 1920 screen gives 2,073,600 x 8 = 16,588,800 as
        // the bitmap cache size.
        int cacheMemorySize = metrics.widthPixels * metrics.heightPixels * 4 * 2;

        new ImageLoader(requestQueue, new BitmapCache(cacheMemorySize));
    }

    public static RequestQueueManager getInstance() {
        return instance;
    }

    public static void init(Context context) {
        if (instance == null) {
            synchronized (RequestQueueManager.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // building two queues.
                if (instance == null) {
                    instance = new RequestQueueManager(context);
                }
            }
        }
    }

    /**
     *
     * @param request 큐에 추가할 요청
     */
    public final <T> void add(Request<T> request) {
        requestQueue.add(request);
    }
}
