/*
 * Runs a QQ login through the Tencent SDK, stores the token, openid, nickname, gender and profile
 * image in mPref, and finishes with RESULT_OK. onCreate starts a login, fetches user info for a
 * valid session, or finishes at once when the values are already stored. A login chains into
 * fetchUserInfo once the token is set on the Tencent instance. BaseUiListener turns cancel and
 * error into RESULT_CANCELED, and each request overrides onJsonComplete to read its JSON reply.
 */
package com.valmefen.fituin.sns.qq;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.valmefen.fituin.R;
import com.valmefen.fituin.ui.activity.BaseActivity;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QQAuthActivity extends BaseActivity
{
    final static String TAG = QQAuthActivity.class.getSimpleName();
	public static String appId = "YOUR_QQ_APP_ID";

    Tencent tencent;
    private UserInfo userInfo;
    private String scope = "get_user_info";

    private void login()
    {
		tencent.login(mActivity, scope, new BaseUiListener(this)
		{
			@Override
			protected void onJsonComplete(JSONObject response)
			{
				try
				{
					// The login reply must be set on tencent before fetchUserInfo, which builds
					// UserInfo from tencent.getQQToken().
					String token = response.getString("access_token");
					String expires = response.getString("expires_in");
					String openId = response.getString("openid");
					mPref.putString("qq_token", token);
					mPref.putString("qq_id", openId);
					tencent.setAccessToken(token, expires);
					tencent.setOpenId(openId);

					fetchUserInfo();
				}
				catch (JSONException e)
				{
				}
			}
		});
    }

    final void fetchUserInfo()
    {
        userInfo = new UserInfo(mContext, tencent.getQQToken());
        userInfo.getUserInfo(new BaseUiListener(this)
		{
			@Override
			protected void onJsonComplete(JSONObject response)
			{
				try
				{
					// Each field is read only when present and non-null, so a missing nickname,
					// gender or image keeps its earlier stored value.
					if(!response.isNull("nickname"))
					{
						String qqNickname = response.getString("nickname");
						mPref.putString("qq_name", qqNickname);
					}

					if(!response.isNull("gender"))
					{
						String gender = response.getString("gender");
						// Only the two fixed gender strings map to M and F; any other value leaves
						// mem_gender unchanged.
						if(gender.equals("\u7537"))
							mPref.putString("mem_gender", "M");
						else if(gender.equals("\u5973"))
							mPref.putString("mem_gender", "F");
					}

					if(!response.isNull("figureurl_qq_1"))
					{
						String image40Url = response.getString("figureurl_qq_1");
						mPref.putString("mem_profile_img", image40Url);
					}

					setResult(RESULT_OK);
					finish();
				}
				catch (JSONException e)
				{
				}
			}
		});
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The SDK needs the activity result to deliver the login reply to the listener passed to
        // tencent.login.
        tencent.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_sns_transparent);

        tencent = Tencent.createInstance(appId, this.mContext);

        if(!tencent.isSessionValid())
        {
            login();
        }
        else if(TextUtils.isEmpty(mPref.getString("qq_id")))
        {
            fetchUserInfo();
        }
        else if(TextUtils.isEmpty(mPref.getString("qq_id")) ||
				TextUtils.isEmpty(mPref.getString("qq_id")) ||
				TextUtils.isEmpty(mPref.getString("qq_token")))
        {
            tencent.logout(mContext);
            login();
        }
        else
        {
            setResult(RESULT_OK);
            finish();
        }
    }

	private class BaseUiListener implements IUiListener
	{
		private QQAuthActivity activity;

		private BaseUiListener(QQAuthActivity activity)
		{
			this.activity = activity;
		}

		protected void onJsonComplete(JSONObject response)
		{
		}

		@Override
		public void onCancel()
		{
			activity.setResult(RESULT_CANCELED);
			activity.finish();
		}

		@Override
		public void onComplete(Object response)
		{
			// The SDK passes an Object, which is cast to JSONObject for the override.
			onJsonComplete((JSONObject)response);
		}

		@Override
		public void onError(UiError uiError)
		{
			activity.setResult(RESULT_CANCELED);
			activity.finish();
		}
	}
}
