/*
 * Builds the member detail call from member id, last-update value, age, gender, weight, height and
 * step goal, all passed as strings to ListArgs.memberDetailParams. The request uses the fixed id
 * 1004 and reads replies as BasicMember, the same reply type as the other member calls, so only
 * the id and parameters tell them apart.
 */
package com.valmefen.fituin.network.request;

import android.content.Context;
import android.os.Bundle;

import com.valmefen.fituin.bean.BasicMember;
import com.valmefen.fituin.network.ApiRequest;
import com.valmefen.fituin.network.ListArgs;
import com.valmefen.fituin.network.ListListener;

public final class MemberDetailRequest extends ApiRequest {
    private MemberDetailRequest(Context context, int requestId, Class<?> responseType,
                               ListListener listener) {
        super(context, requestId, responseType, listener);
    }

    public static MemberDetailRequest create(Context context, int requestId,
                                             String memberId, String lastUpdate,
                                             String age, String gender, String weight, String height, String stepGoal,
                                             ListListener listener) {
        Bundle parameters = ListArgs.memberDetailParams(context, memberId, lastUpdate, age, gender, weight, height, stepGoal);

        MemberDetailRequest api = new MemberDetailRequest(context, 1004,
                BasicMember.class, listener);

        api.request = api.buildRequest(parameters);
        return api;
    }
}
