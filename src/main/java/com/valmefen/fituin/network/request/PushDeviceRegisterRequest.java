/*
 * Registers a device's push key. create packs the device id and push key through
 * ListArgs.pushDeviceRegisterParams and writes a debug log under the tag "push". It then builds
 * the request under the fixed id 1000 with BasicDevice as the reply type. The log line holds only
 * a fixed message, never the key itself.
 */
package com.valmefen.fituin.network.request;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.valmefen.fituin.bean.BasicDevice;
import com.valmefen.fituin.network.ApiRequest;
import com.valmefen.fituin.network.ListArgs;
import com.valmefen.fituin.network.ListListener;

public final class PushDeviceRegisterRequest extends ApiRequest {
    private PushDeviceRegisterRequest(Context context, int requestId, Class<?> responseType,
                                      ListListener listener) {
        super(context, requestId, responseType, listener);
    }

    public static PushDeviceRegisterRequest create(Context context, int requestId,
                                                   String deviceId, String pushKey, ListListener listener) {
        Bundle parameters = ListArgs.pushDeviceRegisterParams(context, deviceId, pushKey);

        Log.d("push", "send pushKey");

        PushDeviceRegisterRequest api = new PushDeviceRegisterRequest(context, 1000,
                BasicDevice.class, listener);

        api.request = api.buildRequest(parameters);
        return api;
    }
}
