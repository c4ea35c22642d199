/*
 * Stand-in for the old WeChat SDK's WXAPIFactory (not served as a jar). Sign-in settings, one scheme for Facebook,
 * QQ and WeChat (system properties):
 *   stub.wechat.installed = true (default) | false: what isWXAppInstalled() answers.
 *   stub.signin.result = ok (default) | cancel | error; stub.wechat.result overrides it here.
 *   stub.wechat.code: the authorization code an ok reply carries (default stub-wechat-code).
 *   sendReq hands the request to "WeChat" (a log line) and answers whether WeChat is installed. For an auth request,
 *   "WeChat" then replies as it does on a device: it starts the app's <package>.wxapi.WXEntryActivity with its reply
 *   (a SendAuth.Resp with the code and the request's state, or a cancelled or failed one), which handleIntent reads.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {
    private static final String TAG = "WXAPI";
    private static final String ERR_CODE = "stub_wxapi_errcode", CODE = "stub_wxapi_code", STATE = "stub_wxapi_state";

    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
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
                if (!isWXAppInstalled()) {
                    return false;
                }
                if (req instanceof SendAuth.Req) {
                    Intent reply = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    reply.putExtra(ERR_CODE, "ok".equals(result) ? BaseResp.ErrCode.ERR_OK
                            : "cancel".equals(result) ? BaseResp.ErrCode.ERR_USER_CANCEL : BaseResp.ErrCode.ERR_COMM);
                    if ("ok".equals(result)) {
                        reply.putExtra(CODE, System.getProperty("stub.wechat.code", "stub-wechat-code"));
                    }
                    reply.putExtra(STATE, ((SendAuth.Req) req).state);
                    context.startActivity(reply);
                }
                return true;
            }

            @Override public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(ERR_CODE)) {
                    return false;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_COMM);
                resp.code = intent.getStringExtra(CODE);
                resp.state = intent.getStringExtra(STATE);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
