package com.valmefen.fituin.network;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * FITUIN 네트웍 처리를 위한 Request 객체를 생성하는 팩토리
 */
public class RequestFactory {
    private static String TAG = RequestFactory.class.getSimpleName();

    /**
     * 파라미터와 헤더 처리가 가능한 Request 객체를 생성하고 큐에 추가.
     *
     * @param method HTTP method
     * @param url link of request
     * @param listener success listener
     * @param errorListener error listener
     * @param params request params, can be null
     * @param headers HTTP headers, can be null
     *
     * @return request
     */
    public static StringRequest createRequest(
            int method, String url, Response.Listener listener, Response.ErrorListener errorListener,
            final HashMap<String, String> params, final HashMap<String, String> headers) {
        // Anonymous subclass so that the given maps replace Volley's defaults for this one
        // request.
        StringRequest request = new StringRequest(method, url, listener, errorListener) {
            @Override
            public final Map<String, String> getHeaders() throws AuthFailureError {
                if (headers == null) {
                    // null headers fall back to Volley's default headers.
                    return super.getHeaders();
                }
                return headers;
            }

            @Override
            protected final Map<String, String> getParams() throws AuthFailureError {
                if (params == null) {
                    // null params fall back to Volley's default, which sends no form body.
                    return super.getParams();
                }
                return params;
            }

        };
        // The request is enqueued here, so its listeners can fire as soon as this method returns.
        // RequestQueueManager.init must have run first.
        RequestQueueManager.getInstance().add(request);
        return request;
    }

    /**
     * 업로드 리퀘스트 객체를 생성하고 큐에 추가한다.
     *
     * @param url The link of request
     * @param listener success listener
     * @param errorListener error listener
     * @param file The file to upload
     * @param mimetype MIME type
     * @param params additional request params
     * @param headers HTTP headers
     *
     * @return request
     */
    public static UploadRequest createUploadRequest(
            String url, Response.Listener listener, Response.ErrorListener errorListener,
            File file, String mimetype,
            HashMap<String, String> params, HashMap<String, String> headers) {
        // UploadRequest takes the error listener before the success listener. The size comes from
        // file.length(), which is 0 for a missing file. Volley grows the timeout by
        // timeout×multiplier on each retry, so the single retry waits 60 s, up to about 90 s in
        // all.
        UploadRequest request =
                new UploadRequest(url, errorListener,
                        listener, file, file.length(),
                        params, headers, mimetype, null);
        // 30 초 second retry 1회
        request.setRetryPolicy(
                new DefaultRetryPolicy(30000, 1, 1.0F));
        RequestQueueManager.getInstance().add(request);
        return request;
    }
}
