/*
 * Builds the device API call. create gets its parameter Bundle from ListArgs.deviceParams using
 * the uuid and last-update value, and constructs the request under the fixed id 1002 with
 * BasicDevice as the reply type. It then stores what buildRequest returns in the inherited request
 * field.
 */
package com.valmefen.fituin.network.request;

import android.content.Context;
import android.os.Bundle;

import com.valmefen.fituin.bean.BasicDevice;
import com.valmefen.fituin.network.ApiRequest;
import com.valmefen.fituin.network.ListArgs;
import com.valmefen.fituin.network.ListListener;

public final class DeviceRequest extends ApiRequest {
    private DeviceRequest(Context context, int requestId, Class<?> responseType,
                            ListListener listener) {
        super(context, requestId, responseType, listener);
    }

    public static DeviceRequest create(Context context, int requestId,
                                         String uuid, String lastUpdate, ListListener listener) {
        Bundle parameters = ListArgs.deviceParams(context, uuid, lastUpdate);

        DeviceRequest api = new DeviceRequest(context, 1002,
                BasicDevice.class, listener);

        api.request = api.buildRequest(parameters);
        return api;
    }
}
