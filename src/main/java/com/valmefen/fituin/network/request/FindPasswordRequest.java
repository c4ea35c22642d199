/*
 * Builds the find-password API call from a single email address. ListArgs.findPasswordParams turns
 * it into a parameter Bundle, and the request is made under the fixed id 1015 with BasicFindPw as
 * the reply type. buildRequest's result is kept in the inherited request field before create
 * returns it.
 */
package com.valmefen.fituin.network.request;

import android.content.Context;
import android.os.Bundle;

import com.valmefen.fituin.bean.BasicFindPw;
import com.valmefen.fituin.network.ApiRequest;
import com.valmefen.fituin.network.ListArgs;
import com.valmefen.fituin.network.ListListener;

public final class FindPasswordRequest extends ApiRequest {
    private FindPasswordRequest(Context context, int requestId, Class<?> responseType,
                              ListListener listener) {
        super(context, requestId, responseType, listener);
    }

    public static FindPasswordRequest create(Context context, int requestId,
                                             String email, ListListener listener) {
        Bundle parameters = ListArgs.findPasswordParams(context, email);

        FindPasswordRequest api = new FindPasswordRequest(context, 1015,
                BasicFindPw.class, listener);

        api.request = api.buildRequest(parameters);
        return api;
    }
}
