package com.valmefen.fituin.wxapi;

import android.os.Bundle;

import com.valmefen.fituin.R;
import com.valmefen.fituin.bean.ErrData;
import com.valmefen.fituin.network.ListListener;
import com.valmefen.fituin.network.request.WeChatAccessTokenRequest;
import com.valmefen.fituin.sns.wechat.Constants;
import com.valmefen.fituin.sns.wechat.WeChatGetToken;
import com.valmefen.fituin.ui.activity.BaseActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Where WeChat delivers its reply to SendToWeChatActivity's auth request. The code of a successful
 * reply is exchanged for a token, stored as SendToWeChatActivity's refresh path stores it (the
 * refresh token as wechat_token, the openid as wechat_id), for the sign-in page to go on with; any
 * other reply just finishes.
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler, ListListener {

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_sns_transparent);
		if (!WXAPIFactory.createWXAPI(mContext, Constants.APP_ID, true).handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override public void onReq(BaseReq req) {
		finish();
	}

	@Override public void onResp(BaseResp resp) {
		if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
			WeChatAccessTokenRequest.create(mContext, Constants.ACCESS_TOKEN, ((SendAuth.Resp) resp).code, this);
		} else {
			finish();
		}
	}

	@Override public void onNetworkRequestStart(int type) {
	}

	@Override public void onNetworkRequestResultSuccess(int type, Object object) {
		WeChatGetToken token = (WeChatGetToken) object;
		if (token != null && token.errcode == 0) {
			mPref.putString("wechat_token", token.refresh_token);
			mPref.putString("wechat_id", token.openid);
		}
		finish();
	}

	@Override public void onNetworkRequestResultError(int type, ErrData errData) {
		finish();
	}
}
