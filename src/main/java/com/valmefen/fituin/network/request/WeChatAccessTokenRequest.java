/*
 * Exchanges a WeChat authorization code for a token by building a GET call directly, without
 * ListArgs. The Bundle carries the command, method and full URL, and the reply is read as
 * WeChatGetToken.
 */
package com.valmefen.fituin.network.request;

import android.content.Context;
import android.os.Bundle;

import com.android.volley.Request;
import com.valmefen.fituin.network.ApiRequest;
import com.valmefen.fituin.network.ListListener;
import com.valmefen.fituin.sns.wechat.Constants;
import com.valmefen.fituin.sns.wechat.WeChatGetToken;

public final class WeChatAccessTokenRequest extends ApiRequest {
    private WeChatAccessTokenRequest(Context context, int requestId, Class<?> responseType,
                                     ListListener listener) {
        super(context, requestId, responseType, listener);
    }

    public static WeChatAccessTokenRequest create(Context context, int requestId,
                                            String code, ListListener listener) {

        Bundle parameters = new Bundle();
        String strUrl = "";
        strUrl = strUrl + "?appid=" + Constants.APP_ID + "&secret=" + Constants.APP_SECRET;
        // The code is appended unencoded, so it must already be URL-safe; a code of c1 ends the
        // query with &code=c1&grant_type=authorization_code after the two app credential pairs.
        strUrl = strUrl + "&code=" + code + "&grant_type=authorization_code";

        // CMD matches the request id given below. GET puts every value in the query string.
        parameters.putInt("CMD", Constants.ACCESS_TOKEN);
        parameters.putInt("METHOD", Request.Method.GET);
        // The full URL is the ACCESS_TOKEN base from Constants.WeChatAPI followed by that query
        // string.
        parameters.putString("URL", Constants.WeChatAPI.ACCESS_TOKEN + strUrl);

        WeChatAccessTokenRequest api = new WeChatAccessTokenRequest(context, Constants.ACCESS_TOKEN,
                WeChatGetToken.class, listener);

        api.request = api.buildRequest(parameters);
        return api;
    }
}
