/*
 * Runs each social sign-in activity (Facebook, QQ and WeChat) under Robolectric against the shared
 * stub server, then checks the result code and the account fields written to Prefs. The stubbed
 * SDKs and server are steered through the system properties in SETTINGS, which each test sets and
 * tearDown clears. setUp wipes Prefs, drops the Facebook session and logs out of QQ, so that no
 * earlier sign-in changes the path the next activity takes. run starts an activity and pumps the
 * main looper until it finishes, and every test waits for network answers this way.
 */
package com.valmefen.fituin.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.facebook.Session;
import com.tencent.tauth.Tencent;
import com.valmefen.fituin.bean.ErrData;
import com.valmefen.fituin.network.ListListener;
import com.valmefen.fituin.network.RequestQueueManager;
import com.valmefen.fituin.network.request.WeChatAccessTokenRequest;
import com.valmefen.fituin.server.SharedStubServer;
import com.valmefen.fituin.sns.facebook.FacebookAuthActivity;
import com.valmefen.fituin.sns.qq.QQAuthActivity;
import com.valmefen.fituin.sns.wechat.Constants;
import com.valmefen.fituin.sns.wechat.SendToWeChatActivity;
import com.valmefen.fituin.sns.wechat.WeChatGetToken;
import com.valmefen.fituin.util.Prefs;
import com.valmefen.fituin.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each sign-in activity, started by an intent, signs in through its stand-in SDK and stores the account. */
@RunWith(RobolectricTestRunner.class)
public class SnsSignInTest {
    /**
     * These are system properties the stubs read. Each test sets only the ones it needs, and
     * tearDown clears all of them, so a setting such as a forced cancel cannot carry into a later
     * test.
     */
    private static final String[] SETTINGS = { "stub.signin.result", "stub.qq.gender", "stub.qq.figureurl",
            "stub.facebook.gender", "stub.wechat.installed", "stub.wechat.expired" };

    private Context context;
    private Prefs prefs;

    @BeforeClass
    public static void startServer() throws Exception {
        // This must happen before any activity runs, because the app reads the server base URLs
        // once. ensure returns early after its first success, so calling it from every test class
        // starts nothing twice.
        SharedStubServer.ensure();
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = Prefs.getInstance(context);
        // Clearing stored accounts first is what makes the assertNull checks in the cancel tests
        // mean anything.
        prefs.clear();
        // Without this and the QQ logout, an open session from an earlier test would let the
        // activity skip the sign-in step.
        Session.setActiveSession(null);
        Tencent.createInstance(QQAuthActivity.appId, context).logout(context);
        // The request queue is set up on the current application before any activity or request
        // uses it.
        RequestQueueManager.init(context);
    }

    @After
    public void tearDown() {
        for (String name : SETTINGS) {
            System.clearProperty(name);
        }
    }

    /** Starts the activity as Android would and lets the main looper run until it finishes (network answers included). */
    static Activity run(Class<? extends Activity> cls) throws InterruptedException {
        // This builds an explicit intent so that the overload below can find the class from the
        // component name.
        return run(new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** Starts the activity the intent names, as run(Class) does. */
    public static Activity run(Intent intent) throws InterruptedException {
        Class<? extends Activity> cls;
        try {
            // The class comes from the intent's component, so the intent must be explicit;
            // getComponent returns null for an implicit intent and this line would then throw.
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            // A missing class becomes a test failure rather than a checked exception that every
            // caller has to declare.
            throw new AssertionError(e);
        }
        // setup() drives the activity through create, start, resume and visible, so its sign-in
        // begins at once.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // This waits at most 500 rounds of 10 ms, about 5 seconds. Each round runs the work queued
        // on the main looper, so callbacks posted from network threads are delivered, then sleeps
        // to give those threads time to answer.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // An activity still running after the limit fails here, instead of being returned with no
        // result code set.
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void facebookSignsInAndStoresTheAccount() throws Exception {
        // The profile the stub returns carries this gender, and it must be stored as F.
        System.setProperty("stub.facebook.gender", "female");
        Activity activity = run(FacebookAuthActivity.class);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("stub-facebook-token", prefs.getString("facebook_token"));
        assertEquals("100000000000001", prefs.getString("facebook_id"));
        assertEquals("Test User", prefs.getString("facebook_name"));
        assertEquals("F", prefs.getString("mem_gender"));
        // The profile image URL is built from the Facebook id and asks for the large picture.
        assertEquals("http://graph.facebook.com/100000000000001/picture?type=large", prefs.getString("mem_profile_img"));

        // The session is open; with no stored id the profile is asked again, and it has no gender now.
        System.setProperty("stub.facebook.gender", "");
        // Removing the stored id while the first run's session stays open makes the second run
        // fetch the profile again.
        prefs.putString("facebook_id", null);
        assertEquals(Activity.RESULT_OK, shadowOf(run(FacebookAuthActivity.class)).getResultCode());
        assertEquals("100000000000001", prefs.getString("facebook_id"));
        // The second profile has an empty gender, and the F stored by the first run must survive
        // it.
        assertEquals("F", prefs.getString("mem_gender"));
    }

    @Test
    public void facebookCancelFinishesCanceled() throws Exception {
        // The stub sign-in reports a cancel, so the activity must finish with RESULT_CANCELED and
        // store no account.
        System.setProperty("stub.signin.result", "cancel");
        Activity activity = run(FacebookAuthActivity.class);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(prefs.getString("facebook_id"));
    }

    @Test
    public void qqSignsInAndStoresTheAccount() throws Exception {
        // The QQ profile returns this escaped gender value and this picture URL; the gender must
        // be stored as F and the URL unchanged.
        System.setProperty("stub.qq.gender", "\u5973");
        System.setProperty("stub.qq.figureurl", "http://qzapp.example/40.png");
        Activity activity = run(QQAuthActivity.class);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("stub-qq-token", prefs.getString("qq_token"));
        assertEquals("STUBQQOPENID0001", prefs.getString("qq_id"));
        assertEquals("Test User", prefs.getString("qq_name"));
        assertEquals("F", prefs.getString("mem_gender"));
        assertEquals("http://qzapp.example/40.png", prefs.getString("mem_profile_img"));
    }

    @Test
    public void qqCancelFinishesCanceled() throws Exception {
        System.setProperty("stub.signin.result", "cancel");
        Activity activity = run(QQAuthActivity.class);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(prefs.getString("qq_token"));
    }

    @Test
    public void weChatNotInstalledFinishesCanceled() throws Exception {
        // When WeChat is reported as not installed, the activity cancels before any token is
        // requested.
        System.setProperty("stub.wechat.installed", "false");
        Activity activity = run(SendToWeChatActivity.class);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(prefs.getString("wechat_id"));
    }

    /**
     * The code from WeChat's auth answer is exchanged for a token; the activity then refreshes it and loads the
     * profile. Expired tokens cancel, or ask WeChat again.
     */
    @Test
    public void weChatRefreshesTheStoredTokenAndStoresTheProfile() throws Exception {
        // The one-element array lets the anonymous listener hand the token back to the test
        // thread.
        final WeChatGetToken[] token = new WeChatGetToken[1];
        // The code is exchanged with the stub server directly, so the test knows the refresh token
        // and openid the server issued.
        WeChatAccessTokenRequest.create(context, Constants.ACCESS_TOKEN, "code1", new ListListener() {
            @Override public void onNetworkRequestStart(int type) {
            }

            @Override public void onNetworkRequestResultSuccess(int type, Object result) {
                token[0] = (WeChatGetToken) result;
            }

            @Override public void onNetworkRequestResultError(int type, ErrData err) {
            }
        });
        // This is the same bounded pumping that run does. If the error callback fires instead, the
        // array stays null and the next line throws.
        for (int i = 0; i < 500 && token[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(token[0].refresh_token);
        // Storing a refresh token makes the activity take its refresh path instead of asking
        // WeChat for a new auth.
        prefs.putString("wechat_token", token[0].refresh_token);

        Activity activity = run(SendToWeChatActivity.class);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The refresh keeps the same refresh token, and the openid becomes the stored WeChat id.
        assertEquals(token[0].refresh_token, prefs.getString("wechat_token"));
        assertEquals(token[0].openid, prefs.getString("wechat_id"));
        // The name must begin with a fixed escaped prefix; the message argument shows the actual
        // name when it does not.
        assertTrue(prefs.getString("wechat_name"), prefs.getString("wechat_name").startsWith("\u5fae\u4fe1\u7528\u6237"));
        assertNotNull(prefs.getString("mem_gender"));
        assertNotNull(prefs.getString("mem_profile_img"));

        // An expired access token: the profile answer is an error, and the sign-in cancels.
        System.setProperty("stub.wechat.expired", "access_token");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(run(SendToWeChatActivity.class)).getResultCode());
        // An expired refresh token: the stored token stays and WeChat is asked for a new auth.
        System.setProperty("stub.wechat.expired", "refresh_token");
        Activity again = run(SendToWeChatActivity.class);
        assertEquals(token[0].refresh_token, prefs.getString("wechat_token"));
        // The activity asked for a new auth by starting WXEntryActivity.
        assertEquals(WXEntryActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
