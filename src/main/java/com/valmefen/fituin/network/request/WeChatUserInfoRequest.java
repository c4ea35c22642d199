/*
 * Fetches a WeChat user's profile with a GET call whose URL carries the access token and openid,
 * built here rather than through ListArgs. The Bundle holds command, method and URL for
 * buildRequest.
 */
package com.valmefen.fituin.network.request;

import android.content.Context;
import android.os.Bundle;

import com.android.volley.Request;
import com.valmefen.fituin.network.ApiRequest;
import com.valmefen.fituin.network.ListListener;
import com.valmefen.fituin.sns.wechat.Constants;
import com.valmefen.fituin.sns.wechat.WeChatUserInfo;

public final class WeChatUserInfoRequest extends ApiRequest {
    private WeChatUserInfoRequest(Context context, int requestId, Class<?> responseType,
                                      ListListener listener) {
        super(context, requestId, responseType, listener);
    }

    public static WeChatUserInfoRequest create(Context context, int requestId,
                                           String accessToken, String openId, ListListener listener) {

        Bundle parameters = new Bundle();
        String strUrl = "";
        strUrl = strUrl + "?access_token=" + accessToken;
        // Both values go in unencoded, so they must already be URL-safe; accessToken a1 and openId
        // o1 give ?access_token=a1&openid=o1.
        strUrl = strUrl + "&openid=" + openId;

        // CMD matches the request id given below, and the reply is read as WeChatUserInfo.
        parameters.putInt("CMD", Constants.USER_INFO);
        parameters.putInt("METHOD", Request.Method.GET);
        // The query string is joined onto the USER_INFO base URL from Constants.WeChatAPI.
        parameters.putString("URL", Constants.WeChatAPI.USER_INFO + strUrl);

        WeChatUserInfoRequest api = new WeChatUserInfoRequest(context, Constants.USER_INFO,
                WeChatUserInfo.class, listener);

        api.request = api.buildRequest(parameters);
        return api;
    }
}
