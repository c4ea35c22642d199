/*
 * Stand-in for the QQ Connect SDK's Tencent (not served as a jar). Sign-in settings, one scheme for Facebook, QQ and
 * WeChat (system properties):
 *   stub.signin.result = ok (default) | cancel | error; stub.qq.result overrides it here.
 *   ok: login answers onComplete with {ret, openid, access_token, expires_in} of a test account: stub.qq.openid,
 *       stub.qq.token, stub.qq.expires (defaults "STUBQQOPENID0001", "stub-qq-token", "7776000" seconds);
 *       UserInfo then answers stub.qq.nickname, stub.qq.gender (defaults "Test User", "\u7537") and, when set,
 *       stub.qq.figureurl as figureurl_qq_1;
 *   cancel: onCancel(); error (any other value): onError(UiError).
 * Answers are posted to the main looper. The session is kept in memory, one instance per app id, as the SDK does.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private static final String TAG = "Tencent";
    private static Tencent instance;

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static synchronized Tencent createInstance(String appId, Context context) {
        if (instance == null || !instance.token.getAppId().equals(appId))
            instance = new Tencent(appId);
        return instance;
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        final String result = System.getProperty("stub.qq.result", System.getProperty("stub.signin.result", "ok"));
        Log.i(TAG, "login " + scope + ": " + result);
        new Handler(Looper.getMainLooper()).post(() -> {
            if ("ok".equals(result)) {
                String openId = System.getProperty("stub.qq.openid", "STUBQQOPENID0001");
                String accessToken = System.getProperty("stub.qq.token", "stub-qq-token");
                String expires = System.getProperty("stub.qq.expires", "7776000");
                token.setAccessToken(accessToken, expires);
                token.setOpenId(openId);
                JSONObject response = new JSONObject();
                try {
                    response.put("ret", 0).put("openid", openId).put("access_token", accessToken).put("expires_in", expires);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                listener.onComplete(response);
            } else if ("cancel".equals(result)) {
                listener.onCancel();
            } else {
                listener.onError(new UiError());
            }
        });
        return 0;
    }

    public void logout(Context context) {
        token.setAccessToken(null, "0");
        token.setOpenId(null);
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return token;
    }

    /** The stand-in answers login without an activity result, so there is none to hand on. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
