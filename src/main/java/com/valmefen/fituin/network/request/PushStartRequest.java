/*
 * Sends the push start call carrying only a push key, packed by ListArgs.pushStartParams with no
 * device id, unlike the register call. create logs a fixed debug message under the "push" tag. It
 * then builds the request under the fixed id 1001 with BasicDevice as the reply type and stores it
 * in the inherited request field.
 */
package com.valmefen.fituin.network.request;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.valmefen.fituin.bean.BasicDevice;
import com.valmefen.fituin.network.ApiRequest;
import com.valmefen.fituin.network.ListArgs;
import com.valmefen.fituin.network.ListListener;

public final class PushStartRequest extends ApiRequest {
    private PushStartRequest(Context context, int requestId, Class<?> responseType,
                                      ListListener listener) {
        super(context, requestId, responseType, listener);
    }

    public static PushStartRequest create(Context context, int requestId,
                                                   String pushKey, ListListener listener) {
        Bundle parameters = ListArgs.pushStartParams(context, pushKey);

        Log.d("push", "general start");

        PushStartRequest api = new PushStartRequest(context, 1001,
                BasicDevice.class, listener);

        api.request = api.buildRequest(parameters);
        return api;
    }
}
