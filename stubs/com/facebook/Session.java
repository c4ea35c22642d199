/*
 * Stand-in for the Facebook Android SDK 3.x Session (not served as a jar). Sign-in settings, one scheme for Facebook, QQ and WeChat (system properties):
 *   stub.signin.result = ok (default) | cancel | error; stub.facebook.result overrides it here.
 *   ok: the session opens as a test account: stub.facebook.token, stub.facebook.id, stub.facebook.name,
 *       stub.facebook.gender (defaults "stub-facebook-token", "100000000000001", "Test User", "male"; an empty
 *       gender leaves the field out of the profile);
 *   cancel: the callback gets a FacebookOperationCanceledException; error (any other value): a FacebookException.
 * Callbacks are posted to the main looper, as the SDK delivers them.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.Serializable;
import java.util.List;

public class Session implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String TAG = "Session";
    private static Session active;

    private SessionState state = SessionState.CREATED;
    private String token;

    public Session(Context context) {
    }

    static String setting(String name, String def) {
        return System.getProperty("stub.facebook." + name, def);
    }

    public static Session getActiveSession() {
        return active;
    }

    public static void setActiveSession(Session session) {
        active = session;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        if (!allowLoginUI)
            return null;
        Session session = new Session(activity);
        setActiveSession(session);
        session.open(null, callback);
        return session;
    }

    public final boolean isOpened() {
        return state == SessionState.OPENED;
    }

    public final boolean isClosed() {
        return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
    }

    public final SessionState getState() {
        return state;
    }

    public final String getAccessToken() {
        return token;
    }

    public final void closeAndClearTokenInformation() {
        token = null;
        state = SessionState.CLOSED;
    }

    public final void openForRead(OpenRequest request) {
        open(request.permissions, request.callback);
    }

    private void open(List<String> permissions, final StatusCallback callback) {
        final String result = setting("result", System.getProperty("stub.signin.result", "ok"));
        Log.i(TAG, "open for read " + permissions + ": " + result);
        new Handler(Looper.getMainLooper()).post(() -> {
            Exception error = null;
            if ("ok".equals(result)) {
                token = setting("token", "stub-facebook-token");
                state = SessionState.OPENED;
            } else {
                state = SessionState.CLOSED_LOGIN_FAILED;
                error = "cancel".equals(result) ? new FacebookOperationCanceledException("stub: sign-in cancelled")
                        : new FacebookException("stub: sign-in failed");
            }
            if (callback != null)
                callback.call(this, state, error);
        });
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        private List<String> permissions;
        private StatusCallback callback;

        public OpenRequest(Activity activity) {
        }

        public final OpenRequest setPermissions(List<String> permissions) {
            this.permissions = permissions;
            return this;
        }

        public final OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }
}
