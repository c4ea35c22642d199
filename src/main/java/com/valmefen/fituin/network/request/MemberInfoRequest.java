/*
 * Builds the member info lookup for a device. ListArgs.memberInfoParams packs the device id and
 * last-update value, and the request takes the fixed id 1005 with BasicMember as reply type.
 * create stores buildRequest's result in the inherited request field before returning.
 */
package com.valmefen.fituin.network.request;

import android.content.Context;
import android.os.Bundle;

import com.valmefen.fituin.bean.BasicMember;
import com.valmefen.fituin.network.ApiRequest;
import com.valmefen.fituin.network.ListArgs;
import com.valmefen.fituin.network.ListListener;

public final class MemberInfoRequest extends ApiRequest {
    private MemberInfoRequest(Context context, int requestId, Class<?> responseType,
                           ListListener listener) {
        super(context, requestId, responseType, listener);
    }

    public static MemberInfoRequest create(Context context, int requestId,
                                             String deviceId, String lastUpdate, ListListener listener) {
        Bundle parameters = ListArgs.memberInfoParams(context, deviceId, lastUpdate);

        MemberInfoRequest api = new MemberInfoRequest(context, 1005,
                BasicMember.class, listener);

        api.request = api.buildRequest(parameters);
        return api;
    }
}
