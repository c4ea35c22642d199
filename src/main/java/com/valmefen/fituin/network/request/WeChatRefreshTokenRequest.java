package com.valmefen.fituin.network.request;

import android.content.Context;
import android.os.Bundle;

import com.android.volley.Request;
import com.valmefen.fituin.network.ApiRequest;
import com.valmefen.fituin.network.ListListener;
import com.valmefen.fituin.sns.wechat.Constants;
import com.valmefen.fituin.sns.wechat.WeChatGetToken;

public final class WeChatRefreshTokenRequest extends ApiRequest {
    private WeChatRefreshTokenRequest(Context context, int requestId, Class<?> responseType,
                                     ListListener listener) {
        super(context, requestId, responseType, listener);
    }

    /**
     * Renews a WeChat access token from a refresh token by calling WeChat directly.
     */
    public static WeChatRefreshTokenRequest create(Context context, int requestId,
                                           String refreshToken, ListListener listener) {

        Bundle parameters = new Bundle();
        String strUrl = "";
        strUrl = strUrl + "?appid=" + Constants.APP_ID;
        // The refresh token is appended unencoded, so it must already be URL-safe. For example, r1
        // gives &grant_type=refresh_token&refresh_token=r1.
        strUrl = strUrl + "&grant_type=refresh_token&refresh_token=" + refreshToken;

        // CMD matches the request id given below. GET puts every value in the query string.
        parameters.putInt("CMD", Constants.REFRESH_TOKEN);
        parameters.putInt("METHOD", Request.Method.GET);
        parameters.putString("URL", Constants.WeChatAPI.REFRESH_TOKEN + strUrl);

        WeChatRefreshTokenRequest api = new WeChatRefreshTokenRequest(context, Constants.REFRESH_TOKEN,
                WeChatGetToken.class, listener);

        api.request = api.buildRequest(parameters);
        return api;
    }
}
