/*
 * Stand-in for the old WeChat SDK's WXAPIFactory (not served as a jar). Sign-in settings, one scheme for Facebook,
 * QQ and WeChat (system properties):
 *   stub.wechat.installed = true (default) | false: what isWXAppInstalled() answers.
 *   stub.signin.result = ok (default) | cancel | error; stub.wechat.result overrides it here.
 *   sendReq hands the request to "WeChat" (a log line) and answers true, as on a device with WeChat installed; it
 *   answers false when WeChat is not installed or the result is error. The auth answer itself would come back to a
 *   wxapi.WXEntryActivity, which the app does not have, so cancel sends like ok.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {
    private static final String TAG = "WXAPI";

    public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override public boolean registerApp(String id) {
                Log.i(TAG, "registerApp " + id);
                return isWXAppInstalled();
            }

            @Override public boolean isWXAppInstalled() {
                return Boolean.parseBoolean(System.getProperty("stub.wechat.installed", "true"));
            }

            @Override public boolean sendReq(BaseReq req) {
                String result = System.getProperty("stub.wechat.result", System.getProperty("stub.signin.result", "ok"));
                String what = req instanceof SendAuth.Req ? " scope=" + ((SendAuth.Req) req).scope + " state=" + ((SendAuth.Req) req).state : "";
                Log.i(TAG, "sendReq type=" + req.getType() + what + " app=" + appId + ": " + result);
                return isWXAppInstalled() && !"error".equals(result);
            }
        };
    }
}
