/*
 * Drives the running app through an AppDriver into the settings scene and checks three kinds of
 * row: a switch whose state is written to Prefs and read back by a second AppDriver, a row that
 * starts WebViewActivity with the terms URL, and the logout row. Logout must clear the member
 * keys, finish the activity and start FituinActivity again. Each test starts from cleared Prefs
 * and seeds only the keys it needs before the first AppDriver is built. The QQ and Facebook tests
 * open a session first and then check that logout ended it.
 */
package com.valmefen.fituin.scene.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.facebook.Session;
import com.tencent.tauth.Tencent;
import com.valmefen.fituin.AppConfig;
import com.valmefen.fituin.AppDriver;
import com.valmefen.fituin.fitting.ModelMenuView;
import com.valmefen.fituin.scene.fitting.IntroView;
import com.valmefen.fituin.sns.qq.QQAuthActivity;
import com.valmefen.fituin.ui.activity.FituinActivity;
import com.valmefen.fituin.ui.activity.WebViewActivity;
import com.valmefen.fituin.util.Prefs;
import com.valmefen.mcgraphics.view.CgListView;
import com.valmefen.mcgraphics.view.SpriteNode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The settings scene, reached from the model drawer: its switch, web page and logout rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingSceneTest {
    private Context context;
    private Prefs prefs;

    @Before
    public void setUp() {
        // Prefs is one instance over the application, so clearing it here keeps one test's keys
        // out of the next; the Model tutorial flag is set before any AppDriver reads it at start.
        context = RuntimeEnvironment.getApplication();
        prefs = Prefs.getInstance(context);
        prefs.clear();
        prefs.putBoolean("tutorial_Model", true);
    }

    public static SettingScene openSettings(AppDriver app) {
        // Two frames let the first scene lay out before the drawer is opened; the tap lands 60 in
        // from the drawer's lower right corner.
        app.frames(2);
        // The drawer's bottom-right button.
        ModelMenuView menu = app.openDrawer();
        app.tap(menu.getScreenX() + menu.getWidth() - 60, menu.getScreenY() + menu.getHeight() - 60);
        // Polls up to the 5000 limit until settings is on top and taking input; the two frames
        // after it let the list place its rows before callers search them.
        assertTrue(app.runUntil(() -> app.top() instanceof SettingScene && app.top().isInputEnabled(), 5000));
        app.frames(2);
        return (SettingScene) app.top();
    }

    /** The row of the list whose item id (its layer) is id. */
    public static SettingItemView row(SettingScene scene, int id) {
        // Only direct children of the visible list are searched, matched by layer, so a row that
        // is not among them fails the test with its id.
        for (SpriteNode node : AppDriver.children(AppDriver.findVisible(scene, CgListView.class))) {
            if (node instanceof SettingItemView && node.getLayer() == id) {
                return (SettingItemView) node;
            }
        }
        // fail throws, so the null return is never reached and only satisfies the compiler.
        fail("no row " + id);
        return null;
    }

    static void tap(AppDriver app, SpriteNode node) {
        // Screen position plus half the width and height gives the node's centre.
        app.tap(node.getScreenX() + node.getWidth() / 2, node.getScreenY() + node.getHeight() / 2);
    }

    @Test
    public void skipIntroSwitchSurvivesARestart() {
        AppDriver app = new AppDriver();
        app.frames(3);
        // The intro popup must be gone before the drawer is opened; setUp left the skip flag
        // unset.
        assertTrue("the intro leaves", app.runUntil(() -> app.popups().isEmpty(), 10000));
        SettingSwitchItemView skip = (SettingSwitchItemView) row(openSettings(app), 13);
        // Off at first because setUp cleared Prefs.
        assertFalse(skip.isChecked());
        tap(app, skip);
        assertTrue(skip.isChecked());
        // The tap writes straight to Prefs, which the second AppDriver below reads at its start.
        assertTrue(prefs.getBoolean("settings_skip_intro"));

        // A new AppDriver over the same Prefs acts as the restart: it must show no IntroView, and
        // the switch must come up on.
        AppDriver restarted = new AppDriver();
        restarted.frames(3);
        assertNull("no intro after the restart", restarted.renderer.findPopup(IntroView.class));
        assertTrue(((SettingSwitchItemView) row(openSettings(restarted), 13)).isChecked());
    }

    @Test
    public void termsRowOpensTheTermsPage() {
        prefs.putBoolean("settings_skip_intro", true);
        AppDriver app = new AppDriver();
        tap(app, row(openSettings(app), 21));
        // The shadow activity records started intents; the page URL travels in the "URL" extra.
        Intent next = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(AppConfig.termsUrl, next.getStringExtra("URL"));
    }

    /**
     * The member, QQ and Facebook keys go in before the AppDriver is built, so the app starts
     * signed in; assertLoggedOut checks each one is null afterwards.
     */
    private AppDriver signedIn() {
        prefs.putBoolean("settings_skip_intro", true);
        prefs.putString("mem_no", "42");
        prefs.putString("qq_token", "stub-qq-token");
        prefs.putString("qq_id", "STUBQQOPENID0001");
        prefs.putString("facebook_id", "100000000000001");
        prefs.putString("mem_gender", "F");
        return new AppDriver();
    }

    private void assertLoggedOut(AppDriver app) {
        assertNull(prefs.getString("mem_no"));
        assertNull(prefs.getString("qq_token"));
        assertNull(prefs.getString("qq_id"));
        assertNull(prefs.getString("facebook_id"));
        assertNull(prefs.getString("mem_gender"));
        // Logout finishes this activity and starts FituinActivity afresh.
        assertTrue(app.activity.isFinishing());
        Intent next = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(FituinActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void logoutClearsTheMemberAndTheQqSession() {
        // The Tencent instance for the app id holds a token and open id before logout, so
        // isSessionValid turning false shows that logout ended it.
        Tencent tencent = Tencent.createInstance(QQAuthActivity.appId, context);
        tencent.setAccessToken("stub-qq-token", "3600");
        tencent.setOpenId("STUBQQOPENID0001");
        AppDriver app = signedIn();
        tap(app, row(openSettings(app), 2));
        assertLoggedOut(app);
        assertFalse(tencent.isSessionValid());
    }

    @Test
    public void logoutClosesTheFacebookSessionOutsideChina() {
        Session session = new Session(context);
        Session.setActiveSession(session);
        session.openForRead(new Session.OpenRequest(null));
        // Draining the main looper lets the open request finish before the session is checked as
        // opened.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(session.isOpened());
        AppDriver app = signedIn();
        SettingScene scene = openSettings(app);
        // The region flag is a static shared by all tests, so it is false only around the tap and
        // is restored in finally even if the tap throws.
        boolean china = AppConfig.isChinaRegion;
        AppConfig.isChinaRegion = false;
        try {
            tap(app, row(scene, 2));
        } finally {
            AppConfig.isChinaRegion = china;
        }
        assertLoggedOut(app);
        assertTrue(session.isClosed());
    }
}
