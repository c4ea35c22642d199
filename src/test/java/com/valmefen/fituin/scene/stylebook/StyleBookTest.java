package com.valmefen.fituin.scene.stylebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;

import com.valmefen.fituin.AppConfig;
import com.valmefen.fituin.AppDriver;
import com.valmefen.fituin.R;
import com.valmefen.fituin.bean.BasicMember;
import com.valmefen.fituin.bean.BasicStyleBookList;
import com.valmefen.fituin.bean.ErrData;
import com.valmefen.fituin.bean.StyleBook;
import com.valmefen.fituin.fitting.ModelMenuView;
import com.valmefen.fituin.image.ImageCacheUtil;
import com.valmefen.fituin.model.FittingModel;
import com.valmefen.fituin.network.ListListener;
import com.valmefen.fituin.network.request.MemberAuthRequest;
import com.valmefen.fituin.scene.fitting.ClosetPanel;
import com.valmefen.fituin.scene.fitting.FittingItemButton;
import com.valmefen.fituin.scene.fitting.FittingRoomScene;
import com.valmefen.fituin.scene.fitting.FittingView;
import com.valmefen.fituin.scene.shop.ProductItemView;
import com.valmefen.fituin.scene.shop.ShopScene;
import com.valmefen.fituin.scene.shop.ShopTest;
import com.valmefen.fituin.scene.tutorial.Tutorial;
import com.valmefen.fituin.server.SharedStubServer;
import com.valmefen.fituin.util.Prefs;
import com.valmefen.mcgraphics.view.DualListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Set;

/**
 * From the start: the look on the model is saved (upload and post to the stand-in server), found
 * in the style book opened from the model drawer, saved to the gallery with the watermark, and
 * deleted. A brand of a look's garment, tapped in its cell, opens the shop refined to that brand.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StyleBookTest {

    @BeforeClass
    public static void startServer() throws Exception {
        SharedStubServer.ensure();
    }

    @Test
    public void saveListShareAndDeleteALook() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final AppDriver driver = start(app);
        final String saved = app.getString(R.string.alert_stylebook_save);
        final StyleBookScene scene = saveAndOpenStyleBook(driver);

        // The look is listed by the server and shown in a cell.
        assertTrue(driver.runUntil(() -> !scene.content.isEmpty(), 10000));
        assertEquals(1, scene.content.size());
        final StyleBook book = scene.content.get(0);
        FittingModel model = driver.renderer.getDialogLayer().getModels().get(0);
        assertEquals(book.SL_SEQ, list(driver, model).STYLEBOOK.get(0).SL_SEQ);
        assertTrue(driver.runUntil(() -> AppDriver.findVisible(scene, StyleBookCell.class) != null, 5000));
        StyleBookCell cell = AppDriver.findVisible(scene, StyleBookCell.class);
        assertEquals(book.SL_SEQ, cell.getStyleBook().SL_SEQ);

        // The left button shares; "save to device" writes the watermarked copy to the gallery.
        final File image = new File(ImageCacheUtil.getCachePath(StyleBookCell.toJpegUrl(book.SL_IMG_URL.SRC)));
        assertTrue("the cell keeps its image on disk", driver.runUntil(image::exists, 10000));
        driver.frames(10);
        driver.tap(cell.getScreenX() + 573, cell.getScreenY() + 45);
        assertTrue(driver.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        ShadowToast.reset();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(driver.runUntil(() -> ShadowToast.showedToast(saved), 10000));
        File[] gallery = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                app.getString(R.string.app_name)).listFiles();
        assertNotNull(gallery);
        assertEquals(1, gallery.length);
        assertWatermarked(app, image.getPath(), BitmapFactory.decodeFile(gallery[0].getPath()));
        // A landscape image is marked the same way.
        File wide = new File(app.getCacheDir(), "wide.png");
        try (FileOutputStream out = new FileOutputStream(wide)) {
            Bitmap.createBitmap(1000, 250, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(ShareHelper.saveImageToGallery(app, wide.getPath(), app.getCacheDir().getPath(), "wide.jpg", false));
        assertWatermarked(app, wide.getPath(), BitmapFactory.decodeFile(new File(app.getCacheDir(), "wide.jpg").getPath()));

        // The right button deletes: the cell collapses, the look leaves the list and the server.
        driver.tap(cell.getScreenX() + 653, cell.getScreenY() + 45);
        assertTrue(driver.runUntil(scene.content::isEmpty, 5000));
        assertTrue(driver.runUntil(() -> list(driver, model).TOTAL_CNT == 0, 5000));
    }

    @Test
    public void aLooksBrandOpensTheShopRefinedToIt() throws Exception {
        final AppDriver driver = start(RuntimeEnvironment.getApplication());
        // The shop ("New" tab) gives the closet Northwind's linen shirt (1001); the tops tab puts it on.
        driver.tap(54, 1220);
        assertTrue(driver.report(), driver.runUntil(() -> grid(driver) != null && driver.top().isInputEnabled(), 5000));
        final DualListView grid = grid(driver);
        assertTrue(driver.report(), driver.runUntil(() -> ShopTest.numbers(grid).contains(1001L), 10000));
        ProductItemView shirt = ShopTest.card(grid, 1001L);
        // Its check button sits 55 in from the card's top right corner.
        driver.tap(shirt.getScreenX() + shirt.getWidth() - 55, shirt.getScreenY() + 55);
        driver.frames(10);
        driver.tap(720 - 14 - 50, 50);
        assertTrue(driver.report(), driver.runUntil(() -> driver.top() instanceof FittingRoomScene && driver.top().isInputEnabled(), 5000));
        driver.tap(54 + 102, 1220);
        assertTrue(driver.report(), driver.runUntil(() -> AppDriver.findVisible(driver.top(), ClosetPanel.class) != null
                && AppDriver.findVisible(driver.top(), ClosetPanel.class).getItemViewCount() > 1, 3000));
        final FittingItemButton item = (FittingItemButton) AppDriver.findVisible(driver.top(), ClosetPanel.class).getItemView(1);
        assertTrue(driver.runUntil(() -> item.getSpriteSet().getSprite(0) != null, 10000));
        driver.frames(30);
        driver.tap(item.getScreenX() + 60, item.getScreenY() + 70);
        final FittingView fitting = AppDriver.findVisible(driver.top(), FittingView.class);
        assertTrue(driver.report(), driver.runUntil(() -> fitting.getPlacedItems().size() == 1, 3000));

        // The saved look's cell names its brand; a tap on it opens the shop showing only that brand.
        final StyleBookScene scene = saveAndOpenStyleBook(driver);
        assertTrue(driver.runUntil(() -> AppDriver.findVisible(scene, BrandButton.class) != null, 10000));
        BrandButton brand = AppDriver.findVisible(scene, BrandButton.class);
        assertEquals(1L, brand.getBrand().BRAND_NO);
        driver.frames(30);
        driver.tap(brand.getScreenX() + brand.getWidth() / 2, brand.getScreenY() + brand.getHeight() / 2);
        assertTrue(driver.report(), driver.runUntil(() -> grid(driver) != null, 5000));
        final DualListView refined = grid(driver);
        final Set<Long> northwind = ShopTest.catalogue("AF", null, 1L);
        assertTrue(driver.report(), driver.runUntil(() -> ShopTest.numbers(refined).equals(northwind), 10000));
    }

    private static AppDriver start(Application app) throws InterruptedException {
        Prefs.getInstance(app).putBoolean("settings_skip_intro", true);
        for (Tutorial.TutorialType type : Tutorial.TutorialType.values()) {
            Prefs.getInstance(app).putBoolean("tutorial_" + type.name(), true);
        }
        signIn(app);
        AppDriver driver = new AppDriver();
        driver.frames(5);
        assertTrue(driver.top() instanceof FittingRoomScene);
        return driver;
    }

    /** Saves the look on the model and opens the style book from the model drawer. */
    private static StyleBookScene saveAndOpenStyleBook(AppDriver driver) {
        // The save button sits at the right end of the top bar.
        ShadowToast.reset();
        driver.tap(720 - 64, 50);
        assertTrue("no answer to the save", driver.runUntil(() -> ShadowToast.getLatestToast() != null, 20000));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.alert_stylebook_save),
                ShadowToast.getTextOfLatestToast());

        // The knob opens the model drawer; its footer's left half opens the style book.
        ModelMenuView menu = driver.openDrawer();
        driver.tap(menu.getScreenX() + menu.getWidth() / 4, menu.getScreenY() + menu.getHeight() - 60);
        assertTrue("the style book opens", driver.runUntil(() -> driver.top() instanceof StyleBookScene, 5000));
        return (StyleBookScene) driver.top();
    }

    /** The shop's product list, once the shop is on top. */
    private static DualListView grid(AppDriver driver) {
        return driver.top() instanceof ShopScene ? AppDriver.findVisible(driver.top(), DualListView.class) : null;
    }

    /**
     * The copy has the look's size, and the image ShareHelper makes for it ends with the mark
     * drawn as ShareHelper places it: as wide as 20% of the shorter side, half its height in from the lower
     * right corner. Canvas draws leave pixels alone under LEGACY graphics, so the draw is read
     * from the bitmap's description.
     */
    private static void assertWatermarked(Application app, String look, Bitmap copy) throws Exception {
        Method decode = ShareHelper.class.getDeclaredMethod("decodeWatermarkedBitmap", Context.class, String.class);
        decode.setAccessible(true);
        Bitmap marked = (Bitmap) decode.invoke(null, app, look);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        Bitmap mark = BitmapFactory.decodeResource(app.getResources(),
                AppConfig.isChinaRegion ? R.raw.watermark_cn : R.raw.watermark, options);
        int w = marked.getWidth(), h = marked.getHeight();
        assertEquals(w, copy.getWidth());
        assertEquals(h, copy.getHeight());
        float scale = 0.2f * Math.min(w, h) / mark.getWidth();
        float mw = scale * mark.getWidth(), mh = scale * mark.getHeight();
        String[] drawn = shadowOf(marked).getDescription().split("\n");
        assertEquals("Bitmap for file:" + look, drawn[0]);
        assertEquals(shadowOf(mark).getDescription() + " at (" + (w - mw - 0.5f * mh) + "," + (h - mh - 0.5f * mh)
                + ") with height=" + mh + " and width=" + mw, drawn[drawn.length - 1]);
    }

    /** A member at the stand-in server, stored as the app's sign-in. */
    private static void signIn(Application app) throws InterruptedException {
        Prefs prefs = Prefs.getInstance(app);
        prefs.putString("email_id", "look" + System.nanoTime() + "@example.com");
        Recorder r = new Recorder();
        MemberAuthRequest.create(app, 0, "dev-stylebook-test", "Pixel", "android 15", "email", r);
        for (int i = 0; i < 1000 && r.result == null && r.error == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no member from the stand-in server", r.result);
        BasicMember.Member member = ((BasicMember) r.result).data;
        prefs.putString("mem_no", member.MEM_NO);
        prefs.putString("mem_region_id", member.MEM_REGION_ID);
    }

    /** The first page of the model's looks, asked through the app's request and queue. */
    private static BasicStyleBookList.Page list(AppDriver driver, FittingModel model) {
        final Recorder r = new Recorder();
        StyleBookListRequest.create(driver.renderer, 0, 0, model, r);
        assertTrue(driver.runUntil(() -> r.result != null || r.error != null, 10000));
        assertNotNull(r.result);
        return ((BasicStyleBookList) r.result).data;
    }

    private static final class Recorder implements ListListener {
        Object result;
        ErrData error;

        @Override
        public void onNetworkRequestStart(int type) {
        }

        @Override
        public void onNetworkRequestResultSuccess(int type, Object result) {
            this.result = result;
        }

        @Override
        public void onNetworkRequestResultError(int type, ErrData err) {
            error = err == null ? new ErrData() : err;
        }
    }
}
