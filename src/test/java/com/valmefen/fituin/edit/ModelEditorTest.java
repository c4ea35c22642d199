package com.valmefen.fituin.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.valmefen.fituin.AppDriver;
import com.valmefen.fituin.bean.ScreenState;
import com.valmefen.fituin.model.BodyPointSet;
import com.valmefen.fituin.model.FittingModel;
import com.valmefen.fituin.scene.fitting.FittingRoomScene;
import com.valmefen.fituin.scene.fitting.FittingView;
import com.valmefen.fituin.util.Prefs;
import com.valmefen.mcgraphics.view.CgImageView;
import com.valmefen.mcgraphics.view.SpriteNode;
import com.valmefen.mcgraphics.view.TextButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.function.Predicate;

/**
 * From the start: the top bar's edit button opens the editor on a user model; the waist (body) and the
 * brightness (colour) are stepped on their sliders and warp and tint the model, the colour is
 * reset, and after the knob closes the editor the kept values are the ones on the model.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ModelEditorTest {

    @Test
    public void stepsResetsAndKeepsTheModelsValues() throws Exception {
        Prefs prefs = Prefs.getInstance(RuntimeEnvironment.getApplication());
        prefs.putBoolean("settings_skip_intro", true);
        // The drawer's model tutorial, seen already, would cover the editor.
        prefs.putBoolean("tutorial_Model", true);
        final AppDriver app = new AppDriver();
        app.frames(3);
        assertTrue(app.top() instanceof FittingRoomScene);

        // A model added to the drawer goes on the fitting view.
        final FittingModel model = userModel();
        app.renderer.getDialogLayer().addModel(model);
        app.frames(15);
        TextButton edit = find(app.renderer.getPopupLayer().getFittingScene(), TextButton.class, b -> true);
        settle(app, edit);
        tap(app, edit, 50, 50);
        app.frames(30);

        final ModelEditor editor = find(app.top(), ModelEditor.class, e -> e.isOpen());
        assertNotNull("the edit button opens the editor", editor);
        SpriteNode group = app.renderer.getPopupLayer().getFittingScene();
        assertTrue("the top-bar group hides", group.getState() != 0 && !group.isAnimating());
        final FittingView fittingView = AppDriver.findVisible(app.top(), FittingView.class);
        assertTrue(fittingView.getCurrentSprite() instanceof WarpSprite);
        final WarpSprite warp = (WarpSprite) fittingView.getCurrentSprite();
        PointF[] unwarped = copy(warp.getPoints());
        EditorTabBar tabs = find(editor, EditorTabBar.class, t -> true);
        StatsPanel sliders = find(editor, StatsPanel.class, s -> true);
        settle(app, tabs);
        assertEquals("the tabs show", 1f, tabs.getAlpha(), 0.01f);

        // Body tab, waist slider (slot 2) at the middle.
        tap(app, find(tabs, TextButton.class, b -> b.getLayer() == 1), 0, 0);
        settle(app, sliders);
        assertEquals("the sliders show", 1f, sliders.getAlpha(), 0.01f);
        step(app, sliders, 2, 0.5f);
        assertEquals(0.5f, warp.getWaist(), 0.01f);
        PointF[] slim = copy(warp.getPoints());
        assertTrue("the waist points move", moved(unwarped, slim));

        // The knob goes back to the tabs; colour tab, brightness slider (slot 0) at 80%.
        app.tap(50, 50);
        settle(app, tabs);
        tap(app, find(tabs, TextButton.class, b -> b.getLayer() == 0), 0, 0);
        settle(app, sliders);
        step(app, sliders, 0, 0.8f);
        assertEquals(0.8f, warp.getBrightness(), 0.01f);
        assertEquals(0.5f, warp.getWaist(), 0.01f);

        // Reset takes the colour back and leaves the body as it is.
        ResetButton reset = find(editor, ResetButton.class, r -> true);
        settle(app, reset);
        assertEquals("reset shows", 1f, reset.getAlpha(), 0.01f);
        tap(app, reset, 0, 0);
        assertEquals(0f, warp.getBrightness(), 0f);
        assertEquals(0.5f, warp.getWaist(), 0.01f);

        // Brightness at 0 reads "0%"; the temperature at 0 then reads "5000K", not the percent.
        PercentInfoView info = find(editor, PercentInfoView.class, v -> true);
        step(app, sliders, 0, 0);
        float percent = ((CgImageView) info.getChild(1)).getSprite().getWidth();
        step(app, sliders, 3, 0);
        assertTrue("kelvin shown", ((CgImageView) info.getChild(1)).getSprite().getWidth() > percent);

        // Knob: back to the tabs, then the editor closes and applies what it kept.
        app.tap(50, 50);
        settle(app, tabs);
        app.tap(50, 50);
        app.frames(30);
        assertFalse(editor.isOpen());

        Field field = ModelEditor.class.getDeclaredField("state");
        field.setAccessible(true);
        ScreenState state = (ScreenState) field.get(editor);
        assertEquals(0.5f, state.TR_WAIST, 0.01f);
        assertEquals(0f, state.CL_BRIG, 0f);
        assertTrue(state.ZOOM > 0);

        assertTrue(fittingView.getCurrentSprite() instanceof WarpSprite);
        WarpSprite shown = (WarpSprite) fittingView.getCurrentSprite();
        assertEquals(state.TR_WAIST, shown.getWaist(), 0f);
        assertEquals(state.CL_BRIG, shown.getBrightness(), 0f);
        // Applied again from the scanned points, the warp is the same, not a second one.
        assertFalse(moved(slim, shown.getPoints()));
    }

    /** A user model with a plain photo and the bundled woman's body points. */
    private static FittingModel userModel() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "model");
        dir.mkdirs();
        Bitmap photo = Bitmap.createBitmap(300, 600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff8090a0);
        for (String name : new String[] { "editor_photo.png", "editor_thumb.png" }) {
            FileOutputStream out = new FileOutputStream(new File(dir, name));
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }

        BodyPointSet bundled = FittingModel.getBundledModels().get(0).getScanItem();
        BodyPointSet scan = new BodyPointSet();
        scan.setPath(new File(dir, "editor_photo.png").getPath());
        scan.setWidth(300);
        scan.setHeight(600);
        for (int i = 0; i < 8; i++) {
            scan.setPoint(i, bundled.getPoint(i).x, bundled.getPoint(i).y);
        }
        FittingModel model = new FittingModel();
        model.setName("Editor");
        model.setStorageType(1);
        model.setFileName("editor_thumb.png");
        model.setPhotoKey("editor_photo.png");
        model.setScanItem(scan);
        model.setPoints(scan.getPoints());
        return model;
    }

    /** Taps the slider of the slot, still at 0, at fraction f of its track. */
    private static void step(AppDriver app, StatsPanel sliders, int slot, float f) {
        StepButton slider = find(sliders, StepButton.class, s -> s.getLayer() == slot);
        // At 0 the handle stands at the track's start, one inset from the edge.
        float inset = slider.getHandle().getX();
        tap(app, slider, inset + f * (slider.getWidth() - 2 * inset), slider.getHeight() / 2);
    }

    private static void tap(AppDriver app, SpriteNode node, float x, float y) {
        app.tap(node.getScreenX() + x, node.getScreenY() + y);
    }

    private static void settle(AppDriver app, SpriteNode node) {
        assertTrue(app.runUntil(() -> node.getState() == 0 && !node.isAnimating(), 5000));
    }

    private static <T extends SpriteNode> T find(SpriteNode node, Class<T> type, Predicate<T> test) {
        for (SpriteNode child : AppDriver.children(node)) {
            if (type.isInstance(child) && test.test(type.cast(child))) {
                return type.cast(child);
            }
            T found = find(child, type, test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static PointF[] copy(PointF[] points) {
        PointF[] copy = new PointF[points.length];
        for (int i = 0; i < points.length; i++) {
            copy[i] = new PointF(points[i].x, points[i].y);
        }
        return copy;
    }

    private static boolean moved(PointF[] a, PointF[] b) {
        for (int i = 0; i < a.length; i++) {
            if (Math.abs(a[i].x - b[i].x) > 0.01f || Math.abs(a[i].y - b[i].y) > 0.01f) {
                return true;
            }
        }
        return false;
    }
}
