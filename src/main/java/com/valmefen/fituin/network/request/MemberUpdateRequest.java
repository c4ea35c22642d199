/*
 * Builds the member update call from member id, nickname, phone, dob and gender, all strings that
 * ListArgs.memberUpdateParams packs into a Bundle. The request takes the fixed id 1003 and reads
 * replies as BasicMember. create sets the inherited request field from buildRequest, so the object
 * it returns already holds its built request.
 */
package com.valmefen.fituin.network.request;

import android.content.Context;
import android.os.Bundle;

import com.valmefen.fituin.bean.BasicMember;
import com.valmefen.fituin.network.ApiRequest;
import com.valmefen.fituin.network.ListArgs;
import com.valmefen.fituin.network.ListListener;

public final class MemberUpdateRequest extends ApiRequest {
    private MemberUpdateRequest(Context context, int requestId, Class<?> responseType,
                              ListListener listener) {
        super(context, requestId, responseType, listener);
    }

    public static MemberUpdateRequest create(Context context, int requestId,
                                             String memberId, String nickname, String phone,
                                             String dob, String gender,
                                             ListListener listener) {
        Bundle parameters = ListArgs.memberUpdateParams(context, memberId, nickname, phone, dob, gender);

        MemberUpdateRequest api = new MemberUpdateRequest(context, 1003,
                BasicMember.class, listener);

        api.request = api.buildRequest(parameters);
        return api;
    }
}
