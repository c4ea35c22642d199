/*
 * Stand-in for the QQ Connect SDK's UserInfo (not served as a jar): getUserInfo answers, on the main looper, with the
 * test account of the settings described in Tencent, or with an error when the token holds no valid session.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!token.isSessionValid() || token.getOpenId() == null) {
                listener.onError(new UiError());
                return;
            }
            JSONObject response = new JSONObject();
            try {
                response.put("ret", 0).put("msg", "")
                        .put("nickname", System.getProperty("stub.qq.nickname", "Test User"))
                        .put("gender", System.getProperty("stub.qq.gender", "\u7537"))
                        .putOpt("figureurl_qq_1", System.getProperty("stub.qq.figureurl"));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            listener.onComplete(response);
        });
    }
}
