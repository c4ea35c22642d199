package com.valmefen.fituin.scene.cutout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.valmefen.fituin.AppDriver;
import com.valmefen.fituin.Gallery;
import com.valmefen.fituin.bean.Product;
import com.valmefen.fituin.db.ScanDatabaseHelper;
import com.valmefen.fituin.scene.fitting.ClosetPanel;
import com.valmefen.fituin.scene.fitting.FittingItemButton;
import com.valmefen.fituin.scene.fitting.FittingRoomScene;
import com.valmefen.fituin.scene.fitting.FittingSprite;
import com.valmefen.fituin.scene.fitting.FittingView;
import com.valmefen.fituin.scene.photo.PhotoboxScene;
import com.valmefen.fituin.scene.photo.ThumbButton;
import com.valmefen.fituin.scene.tutorial.Tutorial;
import com.valmefen.fituin.util.Prefs;
import com.valmefen.imageprocessing.ImageProcessing;
import com.valmefen.mcgraphics.sprite.Sprite;
import com.valmefen.mcgraphics.view.SpriteNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * From the start: the empty closet's album button opens the photo box on a photo the test made;
 * the Cutout tutorial is closed; a confirm with nothing painted does nothing (back then leaves the
 * cut-out), and a stroke is painted over part of the photo and saved as a top.
 * The garment is stored, its images are written cut to the painted area, and it is in the tops
 * closet, from where it goes on the model. A cut-out given its image by setSourceSprite (album
 * mode) closes on back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CutoutTest {

    @Test
    public void aPaintedCutoutBecomesATopInTheCloset() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        final AppDriver app = openCutout(context);
        final FittingRoomScene room = (FittingRoomScene) app.stack().get(0);
        final CutoutScene cutout = AppDriver.findVisible(app.top(), CutoutScene.class);
        assertEquals(400, cutout.maskEditor.getMask(false).getWidth());
        assertFalse(cutout.maskEditor.hasMask());
        // A confirm with nothing painted does nothing: the editor paints and confirms on below.
        app.tap(confirm(cutout)[0], confirm(cutout)[1]);
        app.frames(20);
        assertNull(AppDriver.findVisible(cutout, CutoutView.class));

        // One stroke from (100, 150) right to (300, 150) and down to (300, 400), in photo pixels.
        float brush = 70 / (cutout.zoomView.getZoom() * cutout.canvasView.getCanvasScale());
        long down = SystemClock.uptimeMillis();
        touch(app, cutout, down, MotionEvent.ACTION_DOWN, 100, 150);
        for (int i = 1; i <= 10; i++) {
            touch(app, cutout, down, MotionEvent.ACTION_MOVE, 100 + 20 * i, 150);
        }
        for (int i = 1; i <= 10; i++) {
            touch(app, cutout, down, MotionEvent.ACTION_MOVE, 300, 150 + 25 * i);
        }
        touch(app, cutout, down, MotionEvent.ACTION_UP, 300, 400);
        assertTrue(cutout.maskEditor.hasMask());
        int[] painted = new int[4];
        ImageProcessing.getBoundRect(cutout.maskEditor.getMask(false), painted);
        float r = brush / 2;
        int[] expected = { Math.round(100 - r), Math.round(150 - r), Math.round(300 + r), Math.round(400 + r) };
        for (int i = 0; i < 4; i++) {
            assertEquals("mask edge " + i, expected[i], painted[i], 3);
        }
        // The stroke is kept; the corner it goes around and what lies beyond it are not.
        Bitmap mask = cutout.maskEditor.getMask(false);
        int[][] kept = { { 100, 150 }, { 200, 150 }, { 300, 150 }, { 300, 300 }, { 300, 400 } };
        for (int[] p : kept) {
            assertEquals("kept at " + p[0] + "," + p[1], 255, Color.alpha(mask.getPixel(p[0], p[1])));
        }
        int[][] left = { { 150, 300 }, { 100, 400 }, { 20, 20 }, { 380, 550 } };
        for (int[] p : left) {
            assertEquals("left out at " + p[0] + "," + p[1], 0, Color.alpha(mask.getPixel(p[0], p[1])));
        }

        // Confirm, then the kind: top.
        app.frames(20);
        assertTrue(tapUntil(app, cutout.getTutorialView(1, 0), () -> AppDriver.findVisible(cutout, CutoutView.class) != null));
        final CutoutView kinds = AppDriver.findVisible(cutout, CutoutView.class);
        app.frames(20);
        assertTrue(tapUntil(app, kinds.getChild(0), () -> !kinds.isEnabled()));
        assertTrue(app.report(), app.runUntil(() -> app.stack().size() == 1 && app.top() == room && room.isInputEnabled(), 5000));

        // The garment is in the local db...
        ScanDatabaseHelper helper = new ScanDatabaseHelper(context);
        Cursor rows = helper.getReadableDatabase().rawQuery("select _data from closet", null);
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        final Product top = new ObjectMapper().readValue(rows.getString(0), Product.class);
        rows.close();
        helper.close();
        assertEquals("TOP", top.SUBCATE);
        assertTrue(top.FT_PRD_NO < 0);

        // ...its images are the painted area and a thumbnail of it...
        final int w = painted[2] - painted[0], h = painted[3] - painted[1];
        assertEquals(w, top.BR_PRD_NUKK_IMG[0].WIDTH);
        assertEquals(h, top.BR_PRD_NUKK_IMG[0].HEIGHT);
        File dir = new File(context.getExternalFilesDir(null), "cloth_items");
        Bitmap image = BitmapFactory.decodeFile(new File(dir, top.BR_PRD_NUKK_IMG[0].SRC).getPath());
        assertEquals(w, image.getWidth());
        assertEquals(h, image.getHeight());
        Bitmap small = BitmapFactory.decodeFile(new File(dir, top.BR_PRD_NUKD_IMG.SRC).getPath());
        assertEquals(top.BR_PRD_NUKD_IMG.WIDTH, small.getWidth());
        assertEquals(256, Math.max(small.getWidth(), small.getHeight()), 1);

        // ...and in the tops closet, from where it goes on the model.
        app.frames(30);
        if (itemOf(room, top.FT_PRD_NO) == null) {
            assertTrue(app.report(), tapUntil(app, 156, 1220, () -> itemOf(room, top.FT_PRD_NO) != null));
        }
        app.frames(30);
        final FittingView fitting = AppDriver.findVisible(room, FittingView.class);
        assertTrue(app.report(), tapUntil(app, itemOf(room, top.FT_PRD_NO), () -> worn(fitting, top)));
    }

    @Test
    public void backAfterAnEmptyConfirmLeavesTheCutout() throws Exception {
        final AppDriver app = openCutout(RuntimeEnvironment.getApplication());
        final CutoutScene cutout = AppDriver.findVisible(app.top(), CutoutScene.class);
        app.tap(confirm(cutout)[0], confirm(cutout)[1]);
        app.frames(20);
        app.activity.onBackPressed();
        assertTrue(app.report(), app.runUntil(() -> cutout.getState() != 0 && !cutout.isAnimating(), 5000));
        assertTrue(app.report(), app.top() instanceof PhotoboxScene);
    }

    @Test
    public void backClosesACutoutGivenItsSourceSprite() throws Exception {
        Prefs.getInstance(RuntimeEnvironment.getApplication()).putBoolean("tutorial_Cutout", true);
        final AppDriver app = openPhotobox(RuntimeEnvironment.getApplication());
        final CutoutScene cutout = (CutoutScene) AppDriver.children(app.top()).stream()
                .filter(CutoutScene.class::isInstance).findFirst().get();
        // Album mode: show builds no canvas, setSourceSprite gives the image.
        cutout.show(AppDriver.findVisible(app.top(), ThumbButton.class), 0, 2);
        cutout.setSourceSprite(new Sprite(app.renderer, app.renderer.getEventRouter().load(Gallery.path, false, null, 0, 1280), 0, 0));
        app.frames(30);
        app.activity.onBackPressed();
        assertTrue(app.report(), app.runUntil(() -> cutout.getState() != 0 && !cutout.isAnimating(), 5000));
        assertTrue(app.report(), app.top() instanceof PhotoboxScene);
    }

    /**
     * From the start: the empty closet's album button opens the photo box on a photo the test
     * made, and the photo opens the cut-out; its tutorial is closed.
     */
    private static AppDriver openCutout(Application context) throws Exception {
        final AppDriver app = openPhotobox(context);
        final PhotoboxScene box = (PhotoboxScene) app.top();
        assertTrue(app.report(), tapUntil(app, AppDriver.findVisible(box, ThumbButton.class),
                () -> AppDriver.findVisible(box, CutoutScene.class) != null));

        // The cut-out shows the photo; its tutorial comes up and a tap closes it.
        final CutoutScene cutout = AppDriver.findVisible(box, CutoutScene.class);
        assertTrue("the canvas takes over", app.runUntil(() -> cutout.canvasView.getState() == 0
                && !cutout.canvasView.isAnimating(), 10000));
        assertTrue("the tutorial shows", app.runUntil(() -> !app.popups().isEmpty() && app.popups().get(0) instanceof Tutorial, 5000));
        app.tap(360, 640);
        assertTrue(app.runUntil(() -> app.popups().isEmpty(), 5000));
        assertTrue(Tutorial.isCompleted(Tutorial.TutorialType.Cutout));
        app.frames(30);
        return app;
    }

    /** From the start: the empty closet's album button opens the photo box on a photo the test made. */
    private static AppDriver openPhotobox(Application context) throws Exception {
        Prefs.getInstance(context).putBoolean("settings_skip_intro", true);
        File photo = new File(context.getExternalFilesDir(null), "shirt.png");
        Bitmap drawn = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
        drawn.eraseColor(Color.rgb(200, 30, 40));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            drawn.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.path = photo.getPath();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);

        final AppDriver app = new AppDriver();
        app.frames(5);
        assertTrue(app.top() instanceof FittingRoomScene);
        final FittingRoomScene room = (FittingRoomScene) app.top();

        // The empty tops closet offers the camera and the album; the album opens the photo box.
        assertTrue(app.report(), tapUntil(app, 156, 1220, () -> AppDriver.findVisible(room, ClosetPanel.class) != null));
        // The overlay comes once the closet has slid into place.
        assertTrue(app.report(), app.runUntil(() -> albumButton(room) != null, 10000));
        SpriteNode album = albumButton(room);
        app.frames(10);
        assertTrue(app.report(), tapUntil(app, album, () -> app.top() instanceof PhotoboxScene));
        final PhotoboxScene box = (PhotoboxScene) app.top();
        assertTrue("the photo is in the grid", app.runUntil(() -> AppDriver.findVisible(box, ThumbButton.class) != null, 10000));
        return app;
    }

    /** The middle of the confirm button, on screen. */
    private static float[] confirm(CutoutScene cutout) {
        SpriteNode node = cutout.getTutorialView(1, 0);
        return new float[] { node.getScreenX() + (node.getWidth() / 2 - node.getAnchorX()) * node.getScale(),
                node.getScreenY() + (node.getHeight() / 2 - node.getAnchorY()) * node.getScale() };
    }

    /** A touch on the cut-out's canvas at a photo pixel, then a frame. */
    private static void touch(AppDriver app, CutoutScene cutout, long down, int action, float x, float y) {
        float sx = cutout.zoomView.toScreenX(cutout.canvasView.toViewX(x) + cutout.canvasView.getAnchorX());
        float sy = cutout.zoomView.toScreenY(cutout.canvasView.toViewY(y) + cutout.canvasView.getAnchorY());
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, sx, sy, 0);
        app.view.dispatchTouchEvent(e);
        e.recycle();
        app.frame();
    }

    /**
     * Taps the middle of a node until the condition holds (at most three taps): a frame slower
     * than the app's 300 ms click limit turns a tap into a long press.
     */
    private static boolean tapUntil(AppDriver app, SpriteNode node, BooleanSupplier condition) {
        return tapUntil(app, node.getScreenX() + (node.getWidth() / 2 - node.getAnchorX()) * node.getScale(),
                node.getScreenY() + (node.getHeight() / 2 - node.getAnchorY()) * node.getScale(), condition);
    }

    private static boolean tapUntil(AppDriver app, float x, float y, BooleanSupplier condition) {
        for (int i = 0; i < 3; i++) {
            app.tap(x, y);
            if (app.runUntil(condition, 3000)) {
                return true;
            }
        }
        return false;
    }

    /** The album button (layer 2) of the empty closet's overlay. */
    private static SpriteNode albumButton(SpriteNode node) {
        for (SpriteNode child : AppDriver.children(node)) {
            if (child.getClass().getSimpleName().equals("ActionOverlay")) {
                for (SpriteNode button : AppDriver.children(child)) {
                    if (button.getLayer() == 2) {
                        return button;
                    }
                }
            }
            SpriteNode found = albumButton(child);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean worn(FittingView fitting, Product product) {
        for (FittingSprite item : fitting.getPlacedItems()) {
            if (product.equals(item.getProduct())) {
                return true;
            }
        }
        return false;
    }

    /** The closet item of a product, under a visible closet panel of the fitting room. */
    private static FittingItemButton itemOf(FittingRoomScene room, long number) {
        ClosetPanel closet = AppDriver.findVisible(room, ClosetPanel.class);
        return closet == null ? null : itemOf(closet, number);
    }

    private static FittingItemButton itemOf(SpriteNode node, long number) {
        for (SpriteNode child : AppDriver.children(node)) {
            if (child instanceof FittingItemButton) {
                try {
                    Field product = FittingItemButton.class.getDeclaredField("product");
                    product.setAccessible(true);
                    Product p = (Product) product.get(child);
                    if (p != null && p.FT_PRD_NO == number) {
                        return (FittingItemButton) child;
                    }
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
            FittingItemButton found = itemOf(child, number);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
