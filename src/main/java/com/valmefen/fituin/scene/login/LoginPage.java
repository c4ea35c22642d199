package com.valmefen.fituin.scene.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.valmefen.fituin.AppConfig;
import com.valmefen.fituin.R;
import com.valmefen.fituin.bean.BasicDevice;
import com.valmefen.fituin.bean.BasicMember;
import com.valmefen.fituin.bean.ErrData;
import com.valmefen.fituin.network.ListListener;
import com.valmefen.fituin.network.request.DeviceRequest;
import com.valmefen.fituin.network.request.MemberAuthRequest;
import com.valmefen.fituin.sns.facebook.FacebookAuthActivity;
import com.valmefen.fituin.sns.qq.QQAuthActivity;
import com.valmefen.fituin.sns.wechat.SendToWeChatActivity;
import com.valmefen.fituin.util.AppUtils;
import com.valmefen.fituin.util.Prefs;
import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.view.CgButton;
import com.valmefen.mcgraphics.view.Scene;
import com.valmefen.mcgraphics.view.SceneArgs;
import com.valmefen.mcgraphics.view.SpriteClickListener;
import com.valmefen.mcgraphics.view.SpriteNode;
import com.valmefen.mcgraphics.view.TextButton;

import java.util.UUID;

/**
 * The sign-in page, opened when a member-only action is tried with no member number: the region's
 * sign-in buttons (QQ and WeChat in China, else Facebook), each starting its sign-in activity. The
 * account it stores is signed in at the server (this install's device first, once), the member is
 * stored and the page closes. A WeChat login started here waits, while wechatLoginPending, for
 * WXEntryActivity to store WeChat's token; SendToWeChatActivity clears the flag once WeChat cannot
 * answer or a stored token is used instead.
 */
public class LoginPage extends Scene implements SpriteClickListener, ListListener {
	public static boolean wechatLoginPending;

	private static final int REQUEST_SIGN_IN = 7001;
	/** By button layer: the sns name the activity stores its account under, the activity, the label. */
	private static final String[] SNS = { "facebook", "qq", "wechat" };
	private static final Class<?>[] ACTIVITIES = { FacebookAuthActivity.class, QQAuthActivity.class,
			SendToWeChatActivity.class };
	private static final int[] LABELS = { R.string.login_facebook, R.string.login_qq, R.string.login_wechat };
	/** Normal colour by button layer; the pressed colour is half as bright. */
	private static final float[][] COLORS = { { 0.23f, 0.35f, 0.6f }, { 0.07f, 0.5f, 0.8f }, { 0.03f, 0.6f, 0.3f } };

	private final Prefs prefs;
	private int sns;
	/** The device id being registered, stored once the server has it. */
	private String deviceId;

	public LoginPage(RenderContext context, SceneArgs args) {
		super(context, args);
		prefs = Prefs.getInstance(getContext());
		setBackgroundColor(0.93f, 0.93f, 0.93f, 1f);
		setName("Login");
	}

	@Override
	public void onInit() {
		super.onInit();
		int first = AppConfig.isChinaRegion ? 1 : 0, last = AppConfig.isChinaRegion ? 2 : 0;
		for (int i = first; i <= last; i++) {
			TextButton button = new TextButton(getRenderContext(), i, getWidth() / 2, getHeight() / 2 + (i - first) * 140,
					480, 100, 240, 50);
			button.setText(getContext().getString(LABELS[i]), 36);
			button.setCornerRadius(5);
			button.setStateColor(CgButton.ButtonState.NORMAL, COLORS[i][0], COLORS[i][1], COLORS[i][2], 1);
			button.setStateColor(CgButton.ButtonState.PRESSED, COLORS[i][0] / 2, COLORS[i][1] / 2, COLORS[i][2] / 2, 1);
			button.setTextColor(1, 1, 1, 1);
			button.setClickable(true);
			button.setClickListener(this);
			addChild(button, true);
		}
	}

	/**
	 * A WeChat login still pending comes back with WeChat's token stored: the stored-token sign-in
	 * follows.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (wechatLoginPending && !TextUtils.isEmpty(prefs.getString("wechat_token"))) {
			startSignIn(2);
		}
	}

	@Override
	public void onClick(SpriteNode node) {
		startSignIn(node.getLayer());
	}

	private void startSignIn(final int which) {
		sns = which;
		if (which == 2) {
			wechatLoginPending = true;
		}
		final Activity activity = getRenderContext().getActivity();
		getRenderContext().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.startActivityForResult(new Intent(activity, ACTIVITIES[which]), REQUEST_SIGN_IN);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_SIGN_IN || resultCode != Activity.RESULT_OK) {
			return;
		}
		String stored = prefs.getString("device_id");
		if (stored == null) {
			deviceId = UUID.randomUUID().toString();
			DeviceRequest.create(getContext(), 0, deviceId, null, this);
		} else {
			signIn(stored);
		}
	}

	private void signIn(String device) {
		MemberAuthRequest.create(getContext(), 1, device, Build.MODEL, "android " + Build.VERSION.RELEASE, SNS[sns], this);
	}

	@Override
	public void onNetworkRequestStart(int type) {
	}

	/**
	 * The device is registered, then the member signed in: it is stored and the page closes.
	 */
	@Override
	public void onNetworkRequestResultSuccess(int type, Object result) {
		if (result instanceof BasicDevice) {
			prefs.putString("device_id", deviceId);
			signIn(deviceId);
			return;
		}
		BasicMember.Member member = ((BasicMember) result).data;
		if (member == null || TextUtils.isEmpty(member.MEM_NO)) {
			onNetworkRequestResultError(type, new ErrData());
			return;
		}
		prefs.putString("mem_no", member.MEM_NO);
		prefs.putString("mem_gender", member.MEM_GENDER);
		prefs.putString("mem_profile_img", member.MEM_PROFILE_IMG);
		prefs.putString("mem_region_id", member.MEM_REGION_ID);
		onHide();
	}

	/**
	 * A null error was shown to the user already.
	 */
	@Override
	public void onNetworkRequestResultError(int type, ErrData err) {
		if (err != null) {
			final String message = getContext().getString(R.string.network_error);
			getRenderContext().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AppUtils.showToast(getContext(), message);
				}
			});
		}
	}
}
