package com.valmefen.fituin.scene.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Environment;
import android.provider.MediaStore;

import com.valmefen.fituin.AppDriver;
import com.valmefen.fituin.Gallery;
import com.valmefen.fituin.R;
import com.valmefen.fituin.db.ScanDatabaseHelper;
import com.valmefen.fituin.fitting.ModelMenuView;
import com.valmefen.fituin.fitting.ModelPanel;
import com.valmefen.fituin.model.BodyPointSet;
import com.valmefen.fituin.model.FittingModel;
import com.valmefen.fituin.scene.camera.CameraScene;
import com.valmefen.fituin.scene.camera.PreviewSurfaceView;
import com.valmefen.fituin.scene.fitting.FittingRoomScene;
import com.valmefen.fituin.scene.fitting.FittingView;
import com.valmefen.fituin.scene.photo.PhotoboxScene;
import com.valmefen.fituin.scene.photo.ThumbButton;
import com.valmefen.fituin.scene.tutorial.Tutorial;
import com.valmefen.fituin.util.Prefs;
import com.valmefen.mcgraphics.image.FileImageData;
import com.valmefen.mcgraphics.view.SpriteNode;
import com.valmefen.mcgraphics.view.TextButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * From the start: the model drawer's "+" opens the profile scene, which refuses a model without
 * a name or a photo. A photo of a drawn figure, picked from the gallery, is scanned; the points lie
 * on the figure, a drag on the shoulder line moves both shoulders, and the named model is stored
 * with them, listed in the drawer and put on the fitting view. A photo from the camera reaches
 * the scan too; the camera's top bar switches cameras, and a focus that cannot start lets the
 * shot go. A stored model's Modify opens the profile scene on it, and a new name saved there
 * updates the same model.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ModelMakingTest {
    private Application context;
    private File photo;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Prefs.getInstance(context).putBoolean("settings_skip_intro", true);
        // The drawer's own tutorial is not what these tests are about.
        Prefs.getInstance(context).putBoolean("tutorial_Model", true);
        photo = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "figure.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            BodyDetectionTest.drawFigure().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.path = photo.getPath();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    @After
    public void tearDown() {
        ShadowCamera.clearCameraInfo();
    }

    @Test
    public void aScannedGalleryPhotoBecomesANamedModel() throws Exception {
        final AppDriver app = new AppDriver();
        final ProfileScene profile = openProfile(app);

        // Confirm refuses a model without a name, then one without a photo.
        app.tap(656, 50);
        app.frames(5);
        assertEquals(context.getString(R.string.alert_model_name_required), ShadowToast.getTextOfLatestToast());
        assertSame(profile, app.top());
        profile.nameField.setText("Mia");
        app.tap(656, 50);
        app.frames(5);
        assertEquals(context.getString(R.string.alert_photo_required), ShadowToast.getTextOfLatestToast());
        assertSame(profile, app.top());

        // The figure photo is in the grid; picking it starts the scan.
        final PhotoboxScene box = openPhotobox(app);
        expect(app, "the photo is in the grid", () -> AppDriver.findVisible(box, ThumbButton.class) != null, 10000);
        ThumbButton thumb = AppDriver.findVisible(box, ThumbButton.class);
        assertEquals(photo.getPath(), thumb.getItem().getPath());
        app.tap(thumb.getScreenX(), thumb.getScreenY());
        expect(app, "the body is scanned", () -> scanOf(box) != null && scanOf(box).bodyPoints != null, 10000);
        final BodyScanView scan = scanOf(box);
        final BodyPointSet points = scan.bodyPoints;
        assertEquals(photo.getPath(), points.getPath());
        Rect figure = new Rect(BodyDetectionTest.FIGURE);
        for (int i = 0; i < 6; i++) {
            PointF p = points.getPoint(i);
            assertTrue("point " + i + " " + p + " on the figure", p.x >= figure.left - 3 && p.x <= figure.right + 3
                    && p.y >= figure.top - 3 && p.y <= figure.bottom + 3);
        }
        assertTrue(points.getPoint(0).y < points.getPoint(2).y && points.getPoint(2).y < points.getPoint(4).y);

        // The sweep ends with the confirm button and the body point tutorial, closed by a tap.
        closeScanTutorial(app, scan);
        assertTrue(Tutorial.isCompleted(Tutorial.TutorialType.BodyPoint));

        // A drag down on the shoulder line, at its handle on the left edge, moves both shoulders.
        float shoulderA = points.getPoint(0).y, shoulderB = points.getPoint(1).y, hip = points.getPoint(2).y;
        PairHandle line = scan.lineSprites[0];
        float y = line.getScreenY() - line.getAnchorY() + line.getHeight() / 2;
        app.drag(65, y, 65, y + 40);
        app.frames(10);
        assertTrue("shoulder moved: " + points.getPoint(0), points.getPoint(0).y > shoulderA + 5);
        assertEquals(points.getPoint(0).y - shoulderA, points.getPoint(1).y - shoulderB, 0.5f);
        assertEquals(hip, points.getPoint(2).y, 0.01f);
        app.tap(656, 50);
        expect(app, "back in the profile", () -> !app.stack().contains(box) && app.top() == profile, 5000);
        app.frames(90);

        // Confirmed with a name and a photo, the model is stored, listed and shown.
        app.tap(656, 50);
        expect(app, "back in the fitting room", () -> app.top() instanceof FittingRoomScene, 5000);
        expect(app, "the model is listed in the drawer", () -> named(app.renderer.getDialogLayer().getModels(), "Mia") != null, 10000);
        final FittingModel model = named(app.renderer.getDialogLayer().getModels(), "Mia");
        assertEquals(1, model.getStorageType());
        assertSame(points, model.getScanItem());
        File dir = new File(context.getExternalFilesDir(null), "model");
        assertTrue(new File(dir, model.getFileName()).exists());
        assertTrue(new File(dir, model.getPhotoKey()).exists());

        ScanDatabaseHelper helper = new ScanDatabaseHelper(context);
        FittingModel stored = named(helper.loadModels(), "Mia");
        helper.close();
        assertNotNull("the model is stored", stored);
        for (int i = 0; i < 8; i++) {
            assertEquals(points.getPoint(i).x, stored.getScanItem().getPoint(i).x, 0.01f);
            assertEquals(points.getPoint(i).y, stored.getScanItem().getPoint(i).y, 0.01f);
        }

        final FittingView fitting = AppDriver.findVisible(app.top(), FittingView.class);
        expect(app, "the model is on the fitting view", () -> ((FileImageData) fitting.getCurrentSprite()
                .getImageData()).getPath().endsWith("/model/" + model.getPhotoKey()), 5000);
        assertEquals("the photo circle left its layer", 0, app.renderer.getLayer(1).getChildCount());
    }

    @Test
    public void aCameraPhotoReachesTheScan() throws Exception {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        final AppDriver app = new AppDriver();
        openProfile(app);
        final PhotoboxScene box = openPhotobox(app);
        final Camera device = Camera.open(0);
        final Object view = openCamera(app, box, device);

        // The camera hands over the JPEG of the figure: it is saved and scanned.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        BodyDetectionTest.drawFigure().compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        ((Camera.PictureCallback) view).onPictureTaken(jpeg.toByteArray(), device);
        expect(app, "the scan opens on the photo", () -> scanOf(box) != null && scanOf(box).isCameraMode()
                && scanOf(box).bodyPoints != null, 10000);
        File file = new File(scanOf(box).bodyPoints.getPath());
        assertEquals(new File(context.getExternalFilesDir(null), "camera"), file.getParentFile());
        assertTrue(file.exists());
    }

    @Test
    public void theCameraBarSwitchesCamerasAndAFocusThatCannotStartLetsTheShotGo() throws Exception {
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            info.orientation = 90;
            ShadowCamera.addCameraInfo(id, info);
        }
        // The back camera offers autofocus but reports no focus mode, so autofocus cannot start.
        final Camera device = Camera.open(0);
        device.getParameters().remove("focus-mode");
        final AppDriver app = new AppDriver();
        openProfile(app);
        final PhotoboxScene box = openPhotobox(app);
        openCamera(app, box, device);
        final CameraScene camera = AppDriver.findVisible(box, CameraScene.class);

        // A tap on the preview tries to focus; the capture button then takes the picture.
        app.tap(360, 500);
        app.frames(5);
        app.tap(360, 1280 - 110);
        expect(app, "the camera closes with the shot", () -> camera.getState() != 0 && !camera.isAnimating(), 5000);
        // The shot is scanned; a tap closes the scan's tutorial, and back closes the scan.
        expect(app, "the shot is scanned", () -> scanOf(box) != null && scanOf(box).isCameraMode(), 10000);
        closeScanTutorial(app, scanOf(box));
        app.activity.onBackPressed();
        expect(app, "the scan closes", () -> scanOf(box) == null, 5000);

        // The top bar's switch button, left of the shutter, turns to the front camera.
        final Object again = openCamera(app, box, device);
        app.frames(20);
        app.tap(720 - 228 + 50, 50);
        expect(app, "the front camera opens", () -> (Integer) field(again, "currentIndex") == 1, 5000);
    }

    /** The capture button opens the camera; its surface comes up and the preview runs. */
    private static Object openCamera(final AppDriver app, PhotoboxScene box, final Camera device) {
        app.tap(360, 1280 - 110);
        expect(app, "the camera opens", () -> AppDriver.findVisible(box, CameraScene.class) != null
                && find(AppDriver.findVisible(box, CameraScene.class), Camera.PreviewCallback.class::isInstance) != null, 5000);
        final Object view = find(AppDriver.findVisible(box, CameraScene.class), Camera.PreviewCallback.class::isInstance);
        PreviewSurfaceView surface = app.renderer.getCamera();
        surface.surfaceCreated(surface.getHolder());
        final byte[] frame = new byte[640 * 480 * 3 / 2];
        expect(app, "the preview starts", () -> {
            ((Camera.PreviewCallback) view).onPreviewFrame(frame, device);
            return (Boolean) field(view, "previewing");
        }, 10000);
        return view;
    }

    @Test
    public void modifyRenamesAUserModelInPlace() throws Exception {
        // A stored model of the figure photo, its photo and thumbnail under model/.
        BodyPointSet scan = new BodyPointSet();
        scan.setPath(photo.getPath());
        scan.setWidth(320);
        scan.setHeight(640);
        scan.setFace(130, 64, 190, 124);
        float[] xy = { 120, 130, 200, 130, 130, 310, 190, 310, 140, 575, 180, 575, 150, 80, 170, 80 };
        for (int i = 0; i < 8; i++) {
            scan.setPoint(i, xy[i * 2], xy[i * 2 + 1]);
        }
        FittingModel stored = new FittingModel();
        stored.setStorageType(1);
        stored.setName("Mia");
        stored.setScanItem(scan);
        stored.setPoints(scan.getPoints());
        stored.setFileName("mia_thumb");
        stored.setPhotoKey("mia_photo");
        File dir = new File(context.getExternalFilesDir(null), "model");
        dir.mkdirs();
        for (String name : new String[] { "mia_thumb", "mia_photo" }) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                BodyDetectionTest.drawFigure().compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        ScanDatabaseHelper helper = new ScanDatabaseHelper(context);
        helper.saveModel(stored, null);

        final AppDriver app = new AppDriver();
        app.frames(5);
        final List<FittingModel> models = app.renderer.getDialogLayer().getModels();
        final int count = models.size();
        final FittingModel model = named(models, "Mia");
        app.openDrawer();
        final ModelPanel row = (ModelPanel) find(app.renderer.getDialogLayer(),
                n -> n instanceof ModelPanel && ((ModelPanel) n).getModel() == model);
        // The row puts the model on the fitting view, whose sprite then goes to the profile scene.
        app.tap(row.getScreenX() + 300, row.getScreenY() + 50);
        final FittingView fitting = AppDriver.findVisible(app.top(), FittingView.class);
        expect(app, "the model is on the fitting view", () -> ((FileImageData) fitting.getCurrentSprite()
                .getImageData()).getPath().endsWith("/model/mia_photo"), 5000);
        row.onClick((SpriteNode) find(row, n -> n instanceof TextButton && n.getLayer() == 3));
        expect(app, "Modify opens the profile scene", () -> app.top() instanceof ProfileScene, 5000);
        app.frames(60);
        ProfileScene profile = (ProfileScene) app.top();
        assertEquals("Mia", profile.nameField.getText().toString());

        profile.nameField.setText("Lea");
        app.tap(656, 50);
        expect(app, "back in the fitting room", () -> app.top() instanceof FittingRoomScene, 5000);
        expect(app, "the renamed model is on the fitting view", () -> !"mia_photo".equals(model.getPhotoKey())
                && ((FileImageData) fitting.getCurrentSprite().getImageData()).getPath()
                .endsWith("/model/" + model.getPhotoKey()), 10000);
        assertEquals(count, models.size());
        assertSame(model, named(models, "Lea"));
        assertEquals("Lea", field(field(row, "titleSprite"), "text"));
        List<FittingModel> rows = helper.loadModels();
        helper.close();
        assertEquals(count, rows.size());
        assertNotNull(named(rows, "Lea"));
        assertNull(named(rows, "Mia"));
        assertTrue(new File(dir, model.getPhotoKey()).exists());
        assertFalse(new File(dir, "mia_photo").exists());
    }

    private static ProfileScene openProfile(final AppDriver app) {
        app.frames(5);
        ModelMenuView menu = app.openDrawer();
        app.frames(20);
        app.tap(menu.getScreenX() + 554, menu.getScreenY() + 60);
        expect(app, "the profile scene opens", () -> app.top() instanceof ProfileScene, 5000);
        app.frames(60);
        return (ProfileScene) app.top();
    }

    /** The scan's sweep ends with the confirm button and the body point tutorial, closed by a tap. */
    private static void closeScanTutorial(final AppDriver app, final BodyScanView scan) {
        expect(app, "the scan ends", () -> scan.hintButton.getState() == 0 && !scan.hintButton.isAnimating(), 30000);
        expect(app, "the tutorial shows", () -> !app.popups().isEmpty() && app.popups().get(0) instanceof Tutorial, 5000);
        app.tap(360, 640);
        expect(app, "the tutorial closes", () -> app.popups().isEmpty(), 5000);
    }

    private static PhotoboxScene openPhotobox(final AppDriver app) {
        app.tap(200, 500);
        expect(app, "the photo box opens", () -> app.top() instanceof PhotoboxScene, 5000);
        app.frames(30);
        return (PhotoboxScene) app.top();
    }

    /** Draws frames until the condition holds, else fails with what is on screen. */
    private static void expect(AppDriver app, String what, BooleanSupplier condition, long timeoutMs) {
        if (!app.runUntil(condition, timeoutMs)) {
            fail(what + "\n" + app.report());
        }
    }

    private static BodyScanView scanOf(PhotoboxScene box) {
        return AppDriver.findVisible(box, BodyScanView.class);
    }

    private static FittingModel named(List<FittingModel> models, String name) {
        for (FittingModel m : models) {
            if (name.equals(m.getName())) {
                return m;
            }
        }
        return null;
    }

    private static Object find(SpriteNode node, Predicate<SpriteNode> test) {
        for (SpriteNode child : AppDriver.children(node)) {
            Object found = test.test(child) ? child : find(child, test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
