package com.valmefen.fituin.scene.login;

/**
 * Holds whether a WeChat login started here still waits for its answer. SendToWeChatActivity
 * clears it once WeChat cannot answer or a stored token is used instead.
 */
public final class LoginPage {
	public static boolean wechatLoginPending;
}
