/*
 * Checks the app's start under Robolectric. With the intro, the fitting room is the top scene from
 * the first frames while an IntroView popup covers it and the category tabs are not yet visible;
 * with the skip-intro setting there is no popup. In both cases the stack ends with only the
 * fitting room, showing its fitting view and category tabs.
 */
package com.valmefen.fituin;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valmefen.fituin.scene.fitting.CategoryTabView;
import com.valmefen.fituin.scene.fitting.FittingRoomScene;
import com.valmefen.fituin.scene.fitting.FittingView;
import com.valmefen.fituin.scene.fitting.IntroView;
import com.valmefen.fituin.util.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    @Test
    public void introGivesWayToTheFittingRoom() {
        AppDriver app = new AppDriver();
        app.frames(3);
        assertTrue(app.top() instanceof FittingRoomScene);
        assertNotNull("the intro plays first", app.renderer.findPopup(IntroView.class));
        assertNull(AppDriver.findVisible(app.top(), CategoryTabView.class));

        // runUntil gives the intro up to 10 s of real time to leave the popup layer.
        assertTrue("the intro leaves", app.runUntil(() -> app.popups().isEmpty(), 10000));
        assertFittingRoomShown(app);
    }

    @Test
    public void skipIntroShowsTheFittingRoomAtOnce() {
        // Set before AppDriver builds the activity, so the first frame reads it.
        Prefs.getInstance(RuntimeEnvironment.getApplication()).putBoolean("settings_skip_intro", true);
        AppDriver app = new AppDriver();
        app.frames(3);
        assertTrue(app.popups().isEmpty());
        assertFittingRoomShown(app);
    }

    private static void assertFittingRoomShown(AppDriver app) {
        assertEquals(1, app.stack().size());
        assertTrue(app.top() instanceof FittingRoomScene);
        assertNotNull(AppDriver.findVisible(app.top(), FittingView.class));
        assertNotNull(AppDriver.findVisible(app.top(), CategoryTabView.class));
    }
}
