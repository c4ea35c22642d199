package com.valmefen.fituin.scene.photo;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore.Images.Media;

import com.valmefen.fituin.bean.Product;
import com.valmefen.fituin.model.BodyPointSet;
import com.valmefen.fituin.scene.camera.CameraHost;
import com.valmefen.fituin.scene.camera.CameraScene;
import com.valmefen.fituin.scene.camera.CaptureListener;
import com.valmefen.fituin.scene.cutout.CutoutScene;
import com.valmefen.fituin.scene.cutout.ProductCallback;
import com.valmefen.fituin.scene.profile.BodyPointCallback;
import com.valmefen.fituin.scene.profile.BodyScanView;
import com.valmefen.fituin.scene.profile.CircleSprite;
import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.image.ImageData;
import com.valmefen.mcgraphics.sprite.Sprite;
import com.valmefen.mcgraphics.view.CgImageView;
import com.valmefen.mcgraphics.view.CgListView;
import com.valmefen.mcgraphics.view.Scene;
import com.valmefen.mcgraphics.view.SceneArgs;
import com.valmefen.mcgraphics.view.SpriteClickListener;
import com.valmefen.mcgraphics.view.SpriteNode;

import java.io.File;

/**
 * Picks a photo from the device's gallery or takes one with the camera. Opened with "From" 6 by
 * the profile scene, it scans the body on the photo and returns {"ModelScanItem", "ModelSprite"};
 * opened from the fitting room, it cuts a garment ("Category" is its category) and returns
 * {"Product"}. The camera, the body scan and the cut-out are full-screen overlays of this scene.
 */
public class PhotoboxScene extends Scene implements CaptureListener, BodyPointCallback, ProductCallback, SpriteClickListener {
    private final int from;
    private final int category;
    private Cursor cursor;
    private PhotoGridAdapter adapter;
    private CgListView grid;
    private CameraHost host;
    private CameraScene camera;
    private BodyScanView bodyScan;
    private CutoutScene cutout;
    private float captureX, captureY;

    public PhotoboxScene(RenderContext context, SceneArgs args) {
        super(context, args);
        from = intArg(args, "From");
        category = intArg(args, "Category");
    }

    private static int intArg(SceneArgs args, String key) {
        Object value = args == null ? null : args.get(key);
        return value instanceof Integer ? (Integer) value : 0;
    }

    @Override
    public void onInit() {
        super.onInit();
        RenderContext rc = getRenderContext();
        float w = getWidth(), h = getHeight();
        rc.getPopupLayer().setMode(from == 6 ? 13 : 2);

        // Oldest first: the grid shows the last row of the cursor first.
        cursor = rc.getContext().getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
                new String[] { Media._ID, Media.DATA, Media.ORIENTATION, Media.DATE_TAKEN, Media.DATE_MODIFIED },
                null, null, Media.DATE_TAKEN + " ASC");
        adapter = new PhotoGridAdapter(rc, cursor);
        grid = new CgListView(rc, 0, 0, 100, w, h - 100);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        addChild(grid, true);

        camera = new CameraScene(rc, 0, 0, w, h);
        camera.setState(4);
        addChild(camera, true);

        host = new CameraHost(rc, 0, w / 2, h - 110, 150);
        host.setClickListener(this);
        addChild(host, true);
        camera.setCameraHost(host);
        camera.setCaptureListener(this);

        if (from == 6) {
            bodyScan = new BodyScanView(rc, 0, 0, w, h);
            bodyScan.setListener(this);
            bodyScan.setState(4);
            addChild(bodyScan, true);
        } else {
            cutout = new CutoutScene(rc, 0, 0, w, h);
            cutout.setCallback(this);
            cutout.setState(4);
            addChild(cutout, true);
        }
    }

    /**
     * What the photo is for: 6 a model's body scan, anything else a garment.
     */
    public int getCaptureMode() {
        return from;
    }

    /**
     * The camera covers the grid until it closes.
     */
    public void onCameraOpen() {
        grid.hideAnimated(300, 0);
    }

    @Override
    public void onClick(SpriteNode node) {
        if (node == host) {
            camera.onClick(host);
        } else if (node instanceof ThumbButton) {
            if (bodyScan != null) {
                bodyScan.open(node, 0);
            } else {
                cutout.show(node, category, 0);
            }
        }
    }

    /**
     * The photo is saved first; the scan or the cut-out opens on the saved file.
     */
    @Override
    public void onCapture(Bitmap photo, float centerX, float centerY) {
        grid.show();
        if (photo == null) {
            return;
        }
        File dir = new File(getContext().getExternalFilesDir(null), "camera");
        dir.mkdirs();
        captureX = centerX;
        captureY = centerY;
        new BitmapSaveTask(this, new File(dir, "camera_" + System.currentTimeMillis() + ".jpg").getPath(), photo).execute();
    }

    /**
     * UI thread: the camera photo is written; the scan or the cut-out opens on it while this scene
     * is still the active one.
     */
    void onPhotoSaved(final String path, final boolean saved) {
        getRenderContext().postToGl(new Runnable() {
            @Override
            public void run() {
                if (!saved || !isInputEnabled()) {
                    return;
                }
                RenderContext rc = getRenderContext();
                CgImageView view = new CgImageView(rc, new Sprite(rc, rc.getEventRouter().load(path, false, null, 0, 1280), 0, 0));
                view.setLocation(captureX, captureY);
                if (bodyScan != null) {
                    bodyScan.open(view, 1);
                } else {
                    cutout.show(view, category, 1);
                }
            }
        });
    }

    /**
     * The scan is confirmed: the photo goes back as a circle in screen layer 1, which the profile
     * scene flies to its photo row.
     */
    @Override
    public void onBodyPoint(CgImageView canvas, float x, float y, float scale, BodyPointSet pointSet) {
        RenderContext rc = getRenderContext();
        Sprite photo = canvas.getSprite();
        ImageData image = photo.getImageData();
        CircleSprite circle = new CircleSprite(rc, image);
        circle.setCircle(image.getWidth() / 2f, image.getHeight() / 2f,
                (float) Math.hypot(image.getWidth(), image.getHeight()) / 2f);
        CgImageView view = new CgImageView(rc, circle);
        view.setLocation(x, y);
        view.setScaleImmediate(scale);
        rc.getLayer(1).addChild(view, true);

        SceneArgs result = new SceneArgs();
        result.put("ModelScanItem", pointSet);
        result.put("ModelSprite", photo);
        setResult(result);
        onHide();
    }

    @Override
    public void onProductCreated(Bitmap image, float x, float y, float scale, Product product) {
        SceneArgs result = new SceneArgs();
        result.put("Product", product);
        setResult(result);
        onHide();
    }

    /**
     * Back closes the open overlay first.
     */
    @Override
    public void onBackPressed() {
        if (bodyScan != null && bodyScan.getState() == 0) {
            bodyScan.close();
        } else if (cutout != null && cutout.getState() == 0) {
            cutout.close();
        } else if (camera.getState() == 0) {
            camera.close();
            grid.show();
            getRenderContext().getPopupLayer().setMode(from == 6 ? 13 : 2);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * While the body scan or the cut-out covers the screen it makes this scene transparent; they
     * are still drawn.
     */
    @Override
    public void render(float alpha) {
        if (getAlpha() >= 0.01f) {
            super.render(alpha);
            return;
        }
        SpriteNode overlay = bodyScan != null ? bodyScan : cutout;
        if (overlay != null && (getState() == 0 || isAnimating()) && (overlay.getState() == 0 || overlay.isAnimating())) {
            RenderContext rc = getRenderContext();
            rc.pushMatrix();
            overlay.applyTransform(rc.getViewMatrix());
            rc.applyMatrix();
            overlay.render(alpha);
            rc.popMatrix();
        }
    }

    @Override
    public void onRecycle() {
        super.onRecycle();
        if (adapter != null) {
            adapter.clearCache();
        }
        if (cursor != null) {
            cursor.close();
        }
    }
}
