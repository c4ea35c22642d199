/*
 * Wraps one API call. createRequest reports the start to the listener, keeps the argument bundle
 * and builds the Volley request from the bundle's METHOD, URL, PARAM and HEADER_PARAM entries.
 * Volley then calls onResponse or onErrorResponse. A response body is parsed with Jackson into the
 * response class, and a body that cannot be parsed counts as an error. Both outcomes pass through
 * deliver, which calls the listener on the GL thread when a RenderContext was given and at once
 * otherwise.
 */
package com.valmefen.fituin.network;

import android.content.Context;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valmefen.fituin.R;
import com.valmefen.fituin.bean.ErrData;
import com.valmefen.mcgraphics.RenderContext;

import java.util.HashMap;

/**
 * Base of every API call: sends the request a ListArgs bundle describes and hands the answer,
 * parsed into the response bean, to the listener. Requests made from a RenderContext call back on
 * the GL thread.
 */
public class ApiRequest implements Response.Listener<String>, Response.ErrorListener {
    /**
     * Shared by every request. Unknown JSON fields are skipped, so extra fields in an answer do
     * not fail the parse.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    protected ListListener listener;
    protected int requestType;
    protected Bundle args;
    protected Request request;
    private final Context context;
    private final RenderContext renderContext;
    private final Class<?> responseType;

    protected ApiRequest(Context context, int requestType, Class<?> responseType, ListListener listener) {
        this(context, null, requestType, responseType, listener);
    }

    protected ApiRequest(RenderContext renderContext, int requestType, Class<?> responseType, ListListener listener) {
        this(renderContext.getContext(), renderContext, requestType, responseType, listener);
    }

    private ApiRequest(Context context, RenderContext renderContext, int requestType, Class<?> responseType, ListListener listener) {
        this.context = context;
        this.renderContext = renderContext;
        this.requestType = requestType;
        this.responseType = responseType;
        this.listener = listener;
    }

    protected Request buildRequest(Bundle bundle) {
        return createRequest(bundle);
    }

    protected Request createRequest(Bundle bundle) {
        if (listener != null) {
            listener.onNetworkRequestStart(requestType);
        }
        // The bundle is kept in args, a protected field, after the start callback has run.
        args = bundle;
        // The casts expect PARAM and HEADER_PARAM to hold String maps. A missing entry comes back
        // as null, as with a GET bundle from ListArgs, which carries no PARAM.
        return RequestFactory.createRequest(bundle.getInt("METHOD"), bundle.getString("URL"), this, this,
                (HashMap<String, String>) bundle.getSerializable("PARAM"),
                (HashMap<String, String>) bundle.getSerializable("HEADER_PARAM"));
    }

    public void cancel() {
        if (request != null) {
            request.cancel();
        }
        // Dropping the listener is what stops delivery. deliver reads the listener only when its
        // task runs, so a result already posted to the GL thread is still discarded.
        listener = null;
    }

    @Override
    public void onResponse(String body) {
        Object result;
        try {
            result = MAPPER.readValue(body, responseType);
        } catch (Exception e) {
            // A body that does not map onto responseType reaches the listener as an error with
            // code 2000 and the app's network error text, not as a success.
            ErrData err = new ErrData();
            err.httpCode = 2000;
            err.errString = context.getString(R.string.network_error);
            deliver(false, err);
            return;
        }
        deliver(true, result);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        deliver(false, ErrorHandler.fromError(error, context, renderContext));
    }

    private void deliver(final boolean success, final Object result) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // The listener is read when the task runs, not when it was posted. A cancel made
                // in between therefore silences the result.
                ListListener l = listener;
                if (l == null) {
                    return;
                }
                if (success) {
                    l.onNetworkRequestResultSuccess(requestType, result);
                } else {
                    l.onNetworkRequestResultError(requestType, (ErrData) result);
                }
            }
        };
        // Without a RenderContext the listener runs at once, on the same thread as the Volley
        // callback.
        if (renderContext != null) {
            renderContext.postToGl(task);
        } else {
            task.run();
        }
    }
}
