/*
 * Builds the member authentication call from the device id, model, OS and sns values. create
 * passes them to ListArgs.memberAuthParams and constructs the request under the fixed id 1006 with
 * BasicMember as the reply type. It fills the inherited request field with buildRequest's result;
 * the private constructor leaves create as the only way to get one.
 */
package com.valmefen.fituin.network.request;

import android.content.Context;
import android.os.Bundle;

import com.valmefen.fituin.bean.BasicMember;
import com.valmefen.fituin.network.ApiRequest;
import com.valmefen.fituin.network.ListArgs;
import com.valmefen.fituin.network.ListListener;

public final class MemberAuthRequest extends ApiRequest {
    private MemberAuthRequest(Context context, int requestId, Class<?> responseType,
                              ListListener listener) {
        super(context, requestId, responseType, listener);
    }

    public static MemberAuthRequest create(Context context, int requestId,
                                           String deviceId, String deviceModel, String deviceOS,
                                           String sns, ListListener listener) {
        Bundle parameters = ListArgs.memberAuthParams(context, deviceId, deviceModel, deviceOS, sns);

        MemberAuthRequest api = new MemberAuthRequest(context, 1006,
                BasicMember.class, listener);

        api.request = api.buildRequest(parameters);
        return api;
    }
}
