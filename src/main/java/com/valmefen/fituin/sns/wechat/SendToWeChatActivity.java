/*
 * Runs a WeChat login. Without a stored wechat_token, it sends an auth request to the WeChat app
 * and closes. Otherwise it refreshes the token and then loads the user profile. The activity is
 * the ListListener for both requests, and the type codes REFRESH_TOKEN and USER_INFO tell the
 * callbacks which reply arrived. Each request stays in a field until its callback clears it, so
 * finish can cancel any that are still running.
 */
package com.valmefen.fituin.sns.wechat;

import android.os.Bundle;
import android.text.TextUtils;

import com.valmefen.fituin.R;
import com.valmefen.fituin.bean.ErrData;
import com.valmefen.fituin.network.ListListener;
import com.valmefen.fituin.network.request.WeChatRefreshTokenRequest;
import com.valmefen.fituin.network.request.WeChatUserInfoRequest;
import com.valmefen.fituin.scene.login.FrontPage;
import com.valmefen.fituin.scene.login.LoginPage;
import com.valmefen.fituin.ui.activity.BaseActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.valmefen.fituin.util.AppUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class SendToWeChatActivity extends BaseActivity implements ListListener
{
	/** TAG */
	public static final String TAG = SendToWeChatActivity.class.getSimpleName();

	/** WeChat API */
	private IWXAPI api;

	/** Refresh Token 요청 */
	private WeChatRefreshTokenRequest mRefreshTokenRequest;

	/** User Info 요청 */
	private WeChatUserInfoRequest	  mUserInfoRequest;


	/**
	 * Auth 요청
	 */
	private void sendAuthReq()
	{

        SendAuth.Req req = new SendAuth.Req();
		req.scope = Constants.SCOPE;
		req.state = Constants.STATE;
		// The activity finishes right after sending and does not wait for the WeChat app to
		// answer.
		api.sendReq(req);
		finish();
	}

	@Override public void finish()
	{
		super.finish();

		// Requests still running are cancelled; fields already nulled by their callback are
		// skipped.
		if(mRefreshTokenRequest != null)
		{
			mRefreshTokenRequest.cancel();
			mRefreshTokenRequest = null;
		}

		if(mUserInfoRequest != null)
		{
			mUserInfoRequest.cancel();
			mUserInfoRequest = null;
		}
	}

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.a_sns_transparent);

		api = WXAPIFactory.createWXAPI(mContext, Constants.APP_ID, true);

		if(!api.isWXAppInstalled())
		{
            // Without the WeChat app no login is possible, so the pending flags on FrontPage and
            // LoginPage are reset and the caller gets RESULT_CANCELED.
            AppUtils.showToast(mContext, this.getString(R.string.alert_wechat_noti));
			FrontPage.wechatLoginPending = false;
			LoginPage.wechatLoginPending = false;
			setResult(RESULT_CANCELED);
			finish();
		}
		else
		{
			api.registerApp(Constants.APP_ID);

			if(TextUtils.isEmpty(mPref.getString("wechat_token")))
			{
                sendAuthReq();
			}
			else
			{
				// A stored token skips the app round trip: the pending flags are cleared, and the
				// refresh reply arrives through the ListListener callbacks.
				FrontPage.wechatLoginPending = false;
				LoginPage.wechatLoginPending = false;
                mRefreshTokenRequest = WeChatRefreshTokenRequest.create(mContext, Constants.REFRESH_TOKEN, mPref.getString("wechat_token"), this);
			}
		}
	}

	@Override public void onNetworkRequestResultError(int type, ErrData errData)
	{
		// Clearing the field for the failed type keeps finish from cancelling a request that has
		// already ended.
		switch (type)
		{
			case Constants.REFRESH_TOKEN:
				mRefreshTokenRequest = null;
				break;

			case Constants.USER_INFO:
				mUserInfoRequest = null;
				break;
		}

		// errString is shown only for httpCode 1000 or 2000, but every error ends with
		// RESULT_CANCELED.
		if (errData != null && (errData.httpCode == 1000 || errData.httpCode == 2000))
		{
			AppUtils.showToast(mContext, errData.errString);
		}

		setResult(RESULT_CANCELED);
		finish();
	}

	@Override public void onNetworkRequestResultSuccess(int type, Object object)
	{
		if (object == null)
		{
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		switch(type)
		{
			case Constants.REFRESH_TOKEN:
				mRefreshTokenRequest = null;
				WeChatGetToken resultRefresh = (WeChatGetToken)object;
				// For any errcode (40030, 42002 expired, ...), a new auth request replaces the refresh.
				if(resultRefresh.errcode != 0)
				{
                    sendAuthReq();
				}
				else
				{
					String accessToken = resultRefresh.access_token;
					String refreshToken = resultRefresh.refresh_token;
					String openId = resultRefresh.openid;

					mPref.putString("wechat_token", accessToken);
					mPref.putString("wechat_token", refreshToken);
					mPref.putString("wechat_id", openId);

                    // The profile is requested with this reply's access token and openid, and its
                    // answer returns here as USER_INFO.
                    mUserInfoRequest = WeChatUserInfoRequest.create(mContext, Constants.USER_INFO, accessToken, openId, this);
				}

				break;

			case Constants.USER_INFO:
				mUserInfoRequest = null;
				WeChatUserInfo resultUserInfo = (WeChatUserInfo)object;
				// An error answer carries an errcode and no profile, and cancels.
				if(resultUserInfo.errcode != 0)
				{
					setResult(RESULT_CANCELED);
					finish();
					break;
				}
				mPref.putString("wechat_id", resultUserInfo.openid);

				String nickname = null;

				try
				{
					// Encoding as ISO-8859-1 and decoding as UTF-8 rebuilds text whose UTF-8 bytes
					// were read one byte per char. If an encoding is unsupported, nickname stays
					// null and null is stored.
					nickname = URLDecoder.decode(URLEncoder.encode(resultUserInfo.nickname, "ISO-8859-1"), "UTF-8");
				}
				catch (UnsupportedEncodingException e)
				{
				}

				mPref.putString("wechat_name", nickname);

				String profileImgUrl = resultUserInfo.headimgurl;
				mPref.putString("mem_profile_img", profileImgUrl);

				int genderCode = resultUserInfo.sex;
				// sex 1 stores M and 2 stores F; any other code leaves mem_gender unchanged.
				if(genderCode == 1)
					mPref.putString("mem_gender", "M");
				else if(genderCode == 2)
					mPref.putString("mem_gender", "F");

				setResult(RESULT_OK);
				finish();
				break;
		}
	}

	@Override public void onNetworkRequestStart(int type)
	{
	}

}
