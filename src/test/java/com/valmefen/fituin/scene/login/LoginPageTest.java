package com.valmefen.fituin.scene.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.valmefen.fituin.AppDriver;
import com.valmefen.fituin.R;
import com.valmefen.fituin.fitting.ModelMenuView;
import com.valmefen.fituin.scene.fitting.FittingRoomScene;
import com.valmefen.fituin.scene.settings.SettingSceneTest;
import com.valmefen.fituin.sns.SnsSignInTest;
import com.valmefen.fituin.sns.qq.QQAuthActivity;
import com.valmefen.fituin.sns.wechat.SendToWeChatActivity;
import com.valmefen.fituin.util.Prefs;
import com.valmefen.fituin.wxapi.WXEntryActivity;
import com.valmefen.mcgraphics.view.SpriteNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * From the start, a new user (no member number, China region: QQ and WeChat) meets the sign-in
 * page at a member-only action, signs in through a stand-in SDK and the stand-in server, and the
 * action then works.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LoginPageTest {
    private Prefs prefs;

    @Before
    public void setUp() {
        prefs = Prefs.getInstance(RuntimeEnvironment.getApplication());
        prefs.clear();
        prefs.putBoolean("settings_skip_intro", true);
        for (String type : new String[] { "Fitting", "BodyPoint", "Cutout", "Model" }) {
            prefs.putBoolean("tutorial_" + type, true);
        }
        LoginPage.wechatLoginPending = false;
    }

    @After
    public void tearDown() {
        System.clearProperty("stub.wechat.result");
    }

    @Test
    public void newUserSignsInToSaveALook() throws Exception {
        AppDriver app = new AppDriver();
        app.frames(3);
        // The save button sits at the right end of the top bar.
        app.tap(720 - 64, 50);
        ShadowActivity.IntentForResult signIn = tapButton(app, 1);
        assertEquals(QQAuthActivity.class.getName(), signIn.intent.getComponent().getClassName());
        handBack(app, signIn, SnsSignInTest.run(signIn.intent));
        assertTrue(app.report(), app.runUntil(() -> app.top() instanceof FittingRoomScene && app.top().isInputEnabled(), 10000));
        assertTrue(prefs.hasMemNo());
        assertEquals("local", prefs.getString("mem_region_id"));
        assertNotNull(prefs.getString("device_id"));

        ShadowToast.reset();
        app.tap(720 - 64, 50);
        String saved = RuntimeEnvironment.getApplication().getString(R.string.alert_stylebook_save);
        assertTrue("no answer to the save", app.runUntil(() -> ShadowToast.getLatestToast() != null, 20000));
        assertEquals(saved, ShadowToast.getTextOfLatestToast());
        // The logout row is there.
        SettingSceneTest.row(SettingSceneTest.openSettings(app), 2);
    }

    /**
     * WeChat's auth reply reaches WXEntryActivity, which stores the token; back in the app the
     * page signs in with it. A cancelled reply stores nothing and leaves the page open.
     */
    @Test
    public void weChatFirstSignInEndsWithAMemberNumber() throws Exception {
        AppDriver app = new AppDriver();
        app.frames(3);
        // The drawer's style book button is member-only too.
        ModelMenuView menu = app.openDrawer();
        app.tap(menu.getScreenX() + menu.getWidth() / 4, menu.getScreenY() + menu.getHeight() - 60);

        System.setProperty("stub.wechat.result", "cancel");
        weChatAuth(app);
        assertNull(prefs.getString("wechat_token"));
        assertFalse(prefs.hasMemNo());

        System.clearProperty("stub.wechat.result");
        weChatAuth(app);
        assertNotNull(prefs.getString("wechat_token"));
        app.controller.pause().resume();
        ShadowActivity.IntentForResult signIn = startedForResult(app);
        assertEquals(SendToWeChatActivity.class.getName(), signIn.intent.getComponent().getClassName());
        handBack(app, signIn, SnsSignInTest.run(signIn.intent));
        assertTrue(app.report(), app.runUntil(() -> app.top() instanceof FittingRoomScene, 10000));
        assertTrue(prefs.hasMemNo());
        assertFalse(LoginPage.wechatLoginPending);
    }

    /** Taps the WeChat button; SendToWeChatActivity sends the auth request, and WeChat's reply is delivered. */
    private static void weChatAuth(AppDriver app) throws Exception {
        ShadowActivity.IntentForResult send = tapButton(app, 2);
        Activity sender = SnsSignInTest.run(send.intent);
        Intent reply = shadowOf(sender).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), reply.getComponent().getClassName());
        handBack(app, send, sender);
        app.frames(5);
        assertTrue(app.top() instanceof LoginPage);
        SnsSignInTest.run(reply);
    }

    /** Waits for the sign-in page and taps its button of the layer; returns the activity it starts. */
    private static ShadowActivity.IntentForResult tapButton(AppDriver app, int layer) {
        assertTrue(app.report(), app.runUntil(() -> app.top() instanceof LoginPage && app.top().isInputEnabled(), 5000));
        app.frames(5);
        for (SpriteNode button : AppDriver.children(app.top())) {
            if (button.getLayer() == layer) {
                app.tap(button.getScreenX(), button.getScreenY());
                return startedForResult(app);
            }
        }
        throw new AssertionError("no button " + layer + "\n" + app.report());
    }

    /** The next activity started for a result (plain starts are passed over). */
    private static ShadowActivity.IntentForResult startedForResult(AppDriver app) {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        assertTrue(app.report(), app.runUntil(() -> (started[0] = shadowOf(app.activity).getNextStartedActivityForResult()) != null
                && started[0].requestCode >= 0, 3000));
        return started[0];
    }

    /** The finished sign-in activity's result reaches the app. */
    private static void handBack(AppDriver app, ShadowActivity.IntentForResult request, Activity finished) {
        shadowOf(app.activity).receiveResult(request.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }
}
