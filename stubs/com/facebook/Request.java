/*
 * Stand-in for the Facebook Android SDK 3.x Request (not served as a jar): the "me" request answers, on the main
 * looper, with the test account of the settings described in Session (null user when the session is not open).
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.HashMap;
import java.util.Map;

public class Request {
    private final Session session;
    private final GraphUserCallback callback;

    private Request(Session session, GraphUserCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    public static void executeBatchAsync(final Request request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (request.callback != null)
                request.callback.onCompleted(request.me(), new Response());
        });
    }

    private GraphUser me() {
        if (session == null || !session.isOpened())
            return null;
        final Map<String, Object> map = new HashMap<>();
        map.put("id", Session.setting("id", "100000000000001"));
        map.put("name", Session.setting("name", "Test User"));
        if (!Session.setting("gender", "male").isEmpty())
            map.put("gender", Session.setting("gender", "male"));
        return new GraphUser() {
            @Override public String getId() {
                return (String) map.get("id");
            }

            @Override public String getName() {
                return (String) map.get("name");
            }

            @Override public Map<String, Object> asMap() {
                return map;
            }
        };
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }
}
