/*
 * Runs a Facebook login in a transparent activity and returns RESULT_OK or RESULT_CANCELED to the
 * caller. onCreate picks a path from the state of the active Session: an open session reuses its
 * token, and any other state opens a session with public_profile and email read permissions, after
 * which statusCallback takes over. Both paths store the token in mPref, then fetch the user with a
 * me request and store id, name, gender and a picture URL before finishing. UiLifecycleHelper must
 * receive the lifecycle calls and activity results so the session sees the login outcome.
 */
package com.valmefen.fituin.sns.facebook;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.valmefen.fituin.R;
import com.valmefen.fituin.ui.activity.BaseActivity;

import java.util.Arrays;
import java.util.Map;

/**
 * 페이스북 로그인 액티비티
 */
public class FacebookAuthActivity extends BaseActivity
{
	/** TAG */
	private static final String TAG = FacebookAuthActivity.class.getSimpleName();

	/** UiHelper */
	private UiLifecycleHelper uiHelper;

	/** 페이스북 데이터 */
	FacebookPublishData publishData;

	/** 세션 상태 콜백 */
	private Session.StatusCallback statusCallback = new Session.StatusCallback()
	{
		// Any exception ends the flow as cancelled. Otherwise, once the session is opened, its
		// token is stored and the profile is requested; the activity finishes only
		// after a user object arrives.
		@Override
		public final void call(final Session session, SessionState state, Exception exception)
		{
			if(exception != null)
			{
				setResult(RESULT_CANCELED);
				finish();
				return;
			}

			if(session != null && session.isOpened())
			{
				String accessToken = session.getAccessToken();
				// The token is saved as soon as the session opens, whether or not the profile
				// request later succeeds.
				mPref.putString("facebook_token", accessToken);

				Request.executeBatchAsync(Request.newMeRequest(session, new Request.GraphUserCallback()
				{
					@Override
					public final void onCompleted(GraphUser graphUser, Response response)
					{
						// Results apply only while session is still the active session, so a reply
						// for a replaced session is ignored.
						if(session == Session.getActiveSession())
						{
							if(graphUser != null)
							{
								Map<String, Object> responseMap = graphUser.asMap();

								String facebookId = graphUser.getId();
								String facebookName = graphUser.getName();
								// The picture URL is built from the id alone, so no extra Graph
								// request is needed; for example, id 42 gives a path ending in
								// 42/picture?type=large.
								String profileImgUrl = "http://graph.facebook.com/" + facebookId + "/picture?type=large";

								// String.valueOf turns a missing gender into the text "null",
								// which matches neither case, so mem_gender keeps its old value.
								String gender = String.valueOf(responseMap.get("gender"));
								if(gender.equals("male"))
									mPref.putString("mem_gender", "M");
								else if(gender.equals("female"))
									mPref.putString("mem_gender", "F");

								mPref.putString("mem_profile_img", profileImgUrl);
								mPref.putString("facebook_id", facebookId);
								mPref.putString("facebook_name", facebookName);

								setResult(RESULT_OK);
								finish();
							}
						}
					}
				}));
			}

		}
	};

	@Override public void finish()
	{
		super.finish();
		// Calling overridePendingTransition(0, 0) after super.finish() turns off the closing
		// animation.
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding the result lets the session complete a login started by openForRead or
		// openActiveSession, and the session then calls statusCallback.
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_sns_transparent);

		uiHelper = new UiLifecycleHelper(mActivity, statusCallback);

		final Session session = Session.getActiveSession();
		if(session != null && session.isOpened())
		{
			String accessToken = session.getAccessToken();
			mPref.putString("facebook_token", accessToken);

			// A stored facebook_id means the profile is already saved, so the activity finishes
			// with RESULT_OK at once; otherwise it fetches the user the same way statusCallback
			// does.
			if(TextUtils.isEmpty(mPref.getString("facebook_id")))
			{
				Request.executeBatchAsync(Request.newMeRequest(session, new Request.GraphUserCallback()
				{
					@Override
					public final void onCompleted(GraphUser graphUser, Response response)
					{
						if(session == Session.getActiveSession())
						{
							if(graphUser != null)
							{
								Map<String, Object> responseMap = graphUser.asMap();

								String facebookId = graphUser.getId();
								String facebookName = graphUser.getName();
								String profileImgUrl = "http://graph.facebook.com/" + facebookId + "/picture?type=large";

								String gender = String.valueOf(responseMap.get("gender"));
								if(gender.equals("male"))
									mPref.putString("mem_gender", "M");
								else if(gender.equals("female"))
									mPref.putString("mem_gender", "F");

								mPref.putString("mem_profile_img", profileImgUrl);
								mPref.putString("facebook_id", facebookId);
								mPref.putString("facebook_name", facebookName);

								setResult(RESULT_OK);
								finish();
							}
						}
					}
				}));
			}
			else
			{
				setResult(RESULT_OK);
				finish();
			}
		}
		else if(session == null)
		{
			// With no active session, a new one is made active before it is opened, so
			// statusCallback and the helper act on it.
			Session newSession = new Session(mActivity);
			Session.setActiveSession(newSession);
			// A new session in CREATED_TOKEN_LOADED state has its token cleared and is replaced by a
			// fresh active session before opening.
			if (newSession.getState() == SessionState.CREATED_TOKEN_LOADED) {
				newSession.closeAndClearTokenInformation();
				newSession = new Session(this);
				Session.setActiveSession(newSession);
			}

			// A session that is not open is opened for read with public_profile and email; one
			// that is already open goes through openActiveSession.
			if(!newSession.isOpened())
			{
				Session.OpenRequest openRequest =  new Session.OpenRequest(mActivity);
				openRequest.setPermissions(Arrays.asList("public_profile", "email"));
				openRequest.setCallback(statusCallback);
				newSession.openForRead(openRequest);
			}
			else
			{
				Session.openActiveSession(mActivity, true, statusCallback);
			}
		}
		else if (!session.isOpened() && !session.isClosed())
		{
			// An existing session that is neither open nor closed is opened directly only in the
			// CREATED state; other states use openActiveSession with login UI allowed.
			if (session.getState() == SessionState.CREATED)
			{
				Session.OpenRequest openRequest =  new Session.OpenRequest(mActivity);
				openRequest.setPermissions(Arrays.asList("public_profile", "email"));
				openRequest.setCallback(statusCallback);
				session.openForRead(openRequest);
			}
			else
			{
				Session.openActiveSession(mActivity, true, statusCallback);
			}
		}
		else
		{
			Session.openActiveSession(mActivity, true, statusCallback);
		}
	}

	@Override protected void onDestroy()
	{
		super.onDestroy();
		if(publishData != null)
		{
			publishData = null;
		}
	}

	@Override protected void onPause()
	{
		super.onPause();
		// The helper needs onPause, onResume and onSaveInstanceState forwarded so the session
		// follows the activity lifecycle.
		uiHelper.onPause();
	}

	@Override protected void onResume()
	{
		super.onResume();
		uiHelper.onResume();
	}

	@Override public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	/** 페이스북 공유 다이얼로그 완료 리스너 */
	private class ShareDialogListener implements WebDialog.OnCompleteListener
	{
		@Override
		public final void onComplete(Bundle values, FacebookException error)
		{
			// The share counts as successful only when values carry a post_id. A cancel exception
			// ends silently, while any other error shows a toast. Every path finishes the
			// activity, and publishData is then cleared.
			if(error == null)
			{
				final String postId = values.getString("post_id");
				if(postId != null)
				{
					// 공유 성공시
					Toast.makeText(mContext, "Facebook share success", Toast.LENGTH_SHORT).show();
					setResult(RESULT_OK);
				}
				else
					setResult(RESULT_CANCELED);

				finish();
			}
			else if(error instanceof FacebookOperationCanceledException)
			{
				// 공유 취소 시
				setResult(RESULT_CANCELED);
				finish();
			}
			else
			{
				// 공유 실패 시
				Toast.makeText(mContext, "Facebook share error", Toast.LENGTH_SHORT).show();
				setResult(RESULT_CANCELED);
				finish();
			}

			if(publishData != null)
				publishData = null;
		}
	}
}
