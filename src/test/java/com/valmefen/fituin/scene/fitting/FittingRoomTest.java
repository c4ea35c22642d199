/*
 * Drives the fitting room end to end through AppDriver, which draws frames and injects taps and
 * drags on a 720x1280 pixel screen, and checks what lands in FittingView and in the model drawer.
 * The garment tests share one path. startWithGarment writes two PNGs and a Product row, then
 * starts the app. wear opens a closet tab and taps the garment until FittingView holds one placed
 * item. The move, turn, take-off and label tests then act on that item, reaching it through
 * FittingView.toScreenX/Y. setUp writes Prefs flags that every test relies on.
 */
package com.valmefen.fituin.scene.fitting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import com.valmefen.fituin.AppDriver;
import com.valmefen.fituin.bean.ImgUrl;
import com.valmefen.fituin.bean.NukkUrl;
import com.valmefen.fituin.bean.Product;
import com.valmefen.fituin.db.ScanDatabaseHelper;
import com.valmefen.fituin.fitting.ModelPanel;
import com.valmefen.fituin.model.BodyPointSet;
import com.valmefen.fituin.model.FittingModel;
import com.valmefen.fituin.util.Prefs;
import com.valmefen.mcgraphics.view.SpriteNode;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The fitting room's jobs from the start, through taps and drags in design units: a closet
 * garment (a top, or a bottom with waist points only) goes on the model, is moved, turned and
 * taken off; the drawer switches and deletes models.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FittingRoomTest {
    /**
     * The Robolectric application, used for Prefs, for ScanDatabaseHelper and for the cache and
     * external file directories that the fixtures write to.
     */
    private Application context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Prefs outlives a single call, so the intro is skipped and the Fitting, BodyPoint, Cutout
        // and Model tutorials are marked done before AppDriver starts.
        Prefs prefs = Prefs.getInstance(context);
        prefs.putBoolean("settings_skip_intro", true);
        for (String type : new String[] { "Fitting", "BodyPoint", "Cutout", "Model" }) {
            prefs.putBoolean("tutorial_" + type, true);
        }
    }

    @Test
    public void closetGarmentGoesOnTheModel() throws Exception {
        AppDriver app = startWithGarment();
        FittingView view = wear(app);
        FittingSprite item = view.getPlacedItems().get(0);
        // -7 is the FT_PRD_NO that startWithGarment stored, so the placed sprite carries the
        // closet's product, and its scale is not zero.
        assertEquals(-7L, item.getProduct().FT_PRD_NO);
        assertTrue(item.getScale() > 0);
    }

    @Test
    public void waistOnlyBottomGoesOnTheModel() throws Exception {
        // A cut-out bottom: waist points (2, 3) only, its shoulder points left at (0, 0).
        AppDriver app = startWithGarment("BOTTOM", -7L);
        // Tab 1 moves the tap in wear to x = 54 + 102 * 2 = 258.
        FittingView view = wear(app, 1);
        FittingSprite item = view.getPlacedItems().get(0);
        assertEquals("BOTTOM", item.getProduct().SUBCATE);
        assertTrue(item.getScale() > 0);
    }

    @Test
    public void garmentIsMovedAndTurned() throws Exception {
        AppDriver app = startWithGarment();
        FittingView view = wear(app);
        FittingSprite item = view.getPlacedItems().get(0);
        float x = item.getX(), y = item.getY();
        // Item positions are in the view's coordinates; the drag needs screen coordinates.
        float cx = view.toScreenX(x), cy = view.toScreenY(y);
        app.drag(cx, cy, cx + 60, cy + 40);
        app.frames(20);
        // A drag of 60 by 40 screen units only has to move the item more than 10 units each way.
        assertTrue("moved right: " + item.getX(), item.getX() > x + 10);
        assertTrue("moved down: " + item.getY(), item.getY() > y + 10);

        ProductListView controls = AppDriver.findVisible(view, ProductListView.class);
        assertNotNull(controls);
        assertTrue(controls.isActive());
        // Two more frames pass before the rotate handle is looked up inside the controls.
        app.frames(2);
        RotateHandle handle = AppDriver.findVisible(controls, RotateHandle.class);
        assertNotNull(handle);
        // The centre is read again because the drag above moved the item.
        cx = view.toScreenX(item.getX());
        cy = view.toScreenY(item.getY());
        // The drag's end point turns the handle's offset from the centre by 90 degrees. An offset
        // of (100, 0) ends at (0, 100), straight below the centre.
        float hx = handle.getScreenX(), hy = handle.getScreenY();
        // A quarter turn of the handle about the garment's centre.
        app.drag(hx, hy, cx - (hy - cy), cy + (hx - cx));
        app.frames(5);
        // The absolute value lets a turn of either sign pass, and the check asks for only more
        // than half of the quarter turn.
        assertTrue("turned: " + item.getRotationZ(), Math.abs(item.getRotationZ()) > 45);
    }

    @Test
    public void garmentIsTakenOff() throws Exception {
        AppDriver app = startWithGarment();
        FittingView view = wear(app);
        FittingSprite item = view.getPlacedItems().get(0);
        // Tapping the garment's centre selects it, which brings up the ProductListView controls.
        app.tap(view.toScreenX(item.getX()), view.toScreenY(item.getY()));
        app.frames(5);
        ProductListView controls = AppDriver.findVisible(view, ProductListView.class);
        OrbitButton delete = null;
        for (SpriteNode child : AppDriver.children(controls)) {
            // If more than one OrbitButton child is in state 0, the loop keeps the last one.
            if (child instanceof OrbitButton && child.getState() == 0) {
                delete = (OrbitButton) child;
            }
        }
        assertNotNull(app.report(), delete);
        // The button's screen position plus its offset gives the point that is tapped.
        app.tap(delete.getScreenX() + delete.getOffsetX(), delete.getScreenY() + delete.getOffsetY());
        assertTrue(app.report(), app.runUntil(() -> view.getPlacedItems().isEmpty(), 2000));
        // Taking the garment off also clears the controls' selection.
        assertNull(controls.selectedItem);
    }

    @Test
    public void localGarmentGetsNoBrandLabel() throws Exception {
        // Numbered 0, a garment is a local one: selected once more, the label stays shut.
        AppDriver app = startWithGarment("TOP", 0L);
        FittingView view = wear(app);
        FittingSprite item = view.getPlacedItems().get(0);
        for (int i = 0; i < 2; i++) {
            app.tap(view.toScreenX(item.getX()), view.toScreenY(item.getY()));
            app.frames(5);
        }
        // The label is looked up from the top scene rather than from FittingView.
        FittingItem label = AppDriver.findVisible(app.top(), FittingItem.class);
        assertFalse(label.hasLabels);
        assertEquals(0f, label.expandedWidth, 0f);
    }

    @Test
    public void drawerSwitchesTheModel() {
        // This test adds no garment or model, so the models list must already hold at least two
        // entries for get(1).
        AppDriver app = new AppDriver();
        app.frames(3);
        FittingRoomScene room = (FittingRoomScene) app.top();
        FittingModel second = app.renderer.getDialogLayer().getModels().get(1);
        app.openDrawer();
        // Rows are 100 apart under the 120 header, below the 100 high top bar.
        app.tap(300, 100 + 120 + 100 + 150);
        // The check compares identity: the room's styleBook must become that same FittingModel
        // object.
        assertTrue(app.report(), app.runUntil(() -> room.styleBook == second, 2000));
    }

    @Test
    public void drawerDeletesAModel() throws Exception {
        BodyPointSet scan = new BodyPointSet();
        scan.setPath(new File(context.getCacheDir(), "photo.jpg").getPath());
        scan.setWidth(300);
        scan.setHeight(600);
        // Storage type 1, with thumbnail and photo keys, describes a user model like the ones
        // ModelMakingTest stores.
        FittingModel model = new FittingModel();
        model.setStorageType(1);
        model.setName("Mine");
        model.setScanItem(scan);
        model.setPoints(scan.getPoints());
        model.setFileName("mine_thumb");
        model.setPhotoKey("mine_photo");
        File dir = new File(context.getExternalFilesDir(null), "model");
        dir.mkdirs();
        // The drawer row expects the thumbnail file named by setFileName to be under model/.
        png(new File(dir, "mine_thumb"), 160, 160);
        ScanDatabaseHelper db = new ScanDatabaseHelper(context);
        db.saveModel(model, null);
        // Two models existed before, so saving this one makes three.
        assertEquals(3, db.loadModels().size());

        AppDriver app = new AppDriver();
        app.frames(3);
        app.openDrawer();
        ModelPanel row = row(app.renderer.getDialogLayer(), "Mine");
        assertNotNull(row);
        // The row's expand button (its collapse button then shows), then the Delete button that
        // slides in.
        SpriteNode collapse = row.getChild(3), actions = row.getChild(1);
        // The expand tap is retried up to three times, stopping once the collapse child reaches
        // state 0.
        for (int i = 0; i < 3 && collapse.getState() != 0; i++) {
            app.tap(row.getScreenX() + 614 - 46, row.getScreenY() + 35);
            app.frames(5);
        }
        // The actions child has slid fully in once its x drops below 1.
        assertTrue(app.report(), app.runUntil(() -> actions.getX() < 1, 10000));
        // The Delete tap is retried up to three times, until the in-memory list drops back to two.
        for (int i = 0; i < 3 && app.renderer.getDialogLayer().getModels().size() > 2; i++) {
            app.tap(row.getScreenX() + 400, row.getScreenY() + 100);
            app.frames(5);
        }
        assertTrue(app.report(), app.runUntil(() -> app.renderer.getDialogLayer().getModels().size() == 2, 2000));
        // The deletion must reach the database too, not only the drawer's list.
        assertEquals(2, db.loadModels().size());
        db.close();
    }

    /**
     * Searches depth first. Each child is tested before its subtree is searched, and the first
     * ModelPanel whose model has that name is returned, or null if none matches.
     */
    private static ModelPanel row(SpriteNode node, String name) {
        for (SpriteNode child : AppDriver.children(node)) {
            if (child instanceof ModelPanel && name.equals(((ModelPanel) child).getModel().getName())) {
                return (ModelPanel) child;
            }
            ModelPanel found = row(child, name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private AppDriver startWithGarment() throws Exception {
        return startWithGarment("TOP", -7L);
    }

    /**
     * A cut-out garment in the closet: its thumbnail and try-on image in cloth_items; a TOP has
     * shoulder and waist points, anything else waist points only.
     */
    private AppDriver startWithGarment(String subcate, long number) throws Exception {
        File dir = new File(context.getExternalFilesDir(null), "cloth_items");
        dir.mkdirs();
        // The file names match the ImgUrl and NukkUrl entries set below, and so do the sizes:
        // 64x64 and 100x120.
        png(new File(dir, "top_thumb.png"), 64, 64);
        png(new File(dir, "top.png"), 100, 120);
        Product product = new Product();
        product.FT_PRD_NO = number;
        product.SUBCATE = subcate;
        product.BR_PRD_NUKD_IMG = new ImgUrl("top_thumb.png", 64, 64);
        product.BR_PRD_NUKK_IMG = new NukkUrl[] { new NukkUrl("top.png", 100, 120) };
        if ("TOP".equals(subcate)) {
            // Every point lies inside the 100x120 try-on image.
            product.setPoint(0, 0, 20, 10);
            product.setPoint(0, 1, 80, 10);
        }
        product.setPoint(0, 2, 30, 70);
        product.setPoint(0, 3, 70, 70);
        ScanDatabaseHelper db = new ScanDatabaseHelper(context);
        // The row is inserted before AppDriver starts, so the closet finds it on its first load.
        db.insert(product);
        db.close();

        AppDriver app = new AppDriver();
        app.frames(3);
        assertTrue(app.top() instanceof FittingRoomScene);
        return app;
    }

    private static FittingView wear(AppDriver app) {
        return wear(app, 0);
    }

    /**
     * Opens category tab (0 tops, 1 bottoms, ...) and taps the garment (the item after the
     * closet's "add" button).
     */
    private static FittingView wear(AppDriver app, int tab) {
        // A tap is a click only when its frames take under 300 ms; a cold start may miss one.
        for (int i = 0; i < 3 && AppDriver.findVisible(app.top(), ClosetPanel.class) == null; i++) {
            // For tab 0 the tap lands at (156, 1220). The loop stops as soon as a ClosetPanel is
            // visible.
            app.tap(54 + 102 * (tab + 1), 1280 - 60);
        }
        ClosetPanel panel = AppDriver.findVisible(app.top(), ClosetPanel.class);
        assertNotNull(app.report(), panel);
        // More than one item view is needed because index 0 is the closet's add button.
        assertTrue(app.runUntil(() -> panel.getState() == 0 && !panel.isAnimating() && panel.getItemViewCount() > 1, 2000));
        FittingItemButton button = (FittingItemButton) panel.getItemView(1);
        // The tap is made only after the button's first sprite has loaded.
        assertTrue("the try-on image loads", app.runUntil(() -> button.getSpriteSet().getSprite(0) != null, 5000));
        app.tap(button.getScreenX() + 60, button.getScreenY() + 70);
        FittingView view = AppDriver.findVisible(app.top(), FittingView.class);
        // Exactly one placed item is expected. The tests then take index 0.
        assertTrue(app.report(), app.runUntil(() -> view.getPlacedItems().size() == 1, 2000));
        // The garment's entry animation ends before it is handled.
        app.frames(60);
        return view;
    }

    private static void png(File file, int w, int h) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A solid colour is enough here. PNG is lossless, so the quality value 100 has no effect.
        bitmap.eraseColor(0xff3366cc);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
