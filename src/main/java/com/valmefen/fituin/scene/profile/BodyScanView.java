/*
 * Shows a photo full screen so the user can place body points on it. open() takes either a camera
 * image or a gallery thumbnail and animates a zoom view from the source's screen rectangle to the
 * screen bounds. onBitmapLoaded() either reads points saved for the photo's path from the
 * model_scan table or starts a BodyDetectTask, and the result comes back through pictureChanged().
 * update() moves the drag handles to the points on each frame, and the hint button's onClick()
 * writes any edits back and hands the image view and points to the listener. close() animates back
 * to the starting rectangle, and release() runs after hiding or on destroy.
 */
package com.valmefen.fituin.scene.profile;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;

import com.valmefen.fituin.R;
import com.valmefen.fituin.model.BodyPointSet;
import com.valmefen.fituin.db.ScanColumns;
import com.valmefen.fituin.db.ScanDatabaseHelper;
import com.valmefen.fituin.fitting.PulseButton;
import com.valmefen.fituin.scene.photo.BitmapDecoder;
import com.valmefen.fituin.scene.photo.ThumbButton;
import com.valmefen.fituin.scene.photo.ThumbItem;
import com.valmefen.fituin.scene.tutorial.Tutorial;
import com.valmefen.fituin.scene.tutorial.TutorialListener;
import com.valmefen.fituin.util.AppUtils;
import com.valmefen.imageprocessing.FaceRect;
import com.valmefen.imageprocessing.ImageProcessing;
import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.animation.Tween;
import com.valmefen.mcgraphics.image.EventRouter;
import com.valmefen.mcgraphics.image.FileImageData;
import com.valmefen.mcgraphics.image.ImageData;
import com.valmefen.mcgraphics.image.ImageLoadListener;
import com.valmefen.mcgraphics.sprite.DashLine;
import com.valmefen.mcgraphics.sprite.OffscreenBuffer;
import com.valmefen.mcgraphics.sprite.ShapeConstant;
import com.valmefen.mcgraphics.sprite.Sprite;
import com.valmefen.mcgraphics.sprite.SpriteBatch;
import com.valmefen.mcgraphics.view.CgImageView;
import com.valmefen.mcgraphics.view.CgZoomView;
import com.valmefen.mcgraphics.view.EndListener;
import com.valmefen.mcgraphics.view.FittingMenuView;
import com.valmefen.mcgraphics.view.SpriteClickListener;
import com.valmefen.mcgraphics.view.SpriteNode;

import java.io.File;

public final class BodyScanView extends SpriteNode implements TutorialListener, ImageLoadListener, SpriteClickListener {
    /**
     * Filled in onBitmapLoaded from the photo sprite's image data, not from the downscaled
     * detection bitmap; onClick passes them to AppUtils.eyesOfFace.
     */
    int imageHeight, imageWidth;
    SpriteBatch spriteLayer;
    private FittingMenuView parentLayer;
    private boolean saved;
    CgImageView imageView;
    private ForwardingTouchView imageGroup;
    CgZoomView zoomView;
    String imagePath;
    Sprite photoSprite;
    int imageSource;
    /**
     * A value of 1 means camera mode (see isCameraMode); open() sets it from its mode argument.
     */
    private int sourceMode = 0;
    private RectF bounds;
    /**
     * The zoom start rectangle as {left, top, width, height}, stored by open() so that close() can
     * animate back to it.
     */
    private float[] cropRect;
    private BodyPointCallback listener;
    BodyPointSet bodyPoints;
    DragHandle[] pointSprites = null;
    PairHandle[] lineSprites = null;
    OffscreenBuffer[] labels;
    /**
     * Ratio of the sprite width to the image data width; update() multiplies point coordinates by
     * it before mapping them into the zoom view.
     */
    float photoScale = 1.0f;
    /**
     * Downscale factor applied to the bitmap given to detection; it stays 1 unless a side exceeds
     * 640 px.
     */
    float displayScale = 1.0f;
    /**
     * Guards onBitmapLoaded so its work runs once per open(), whether the call comes from the
     * loader or from open() itself.
     */
    private boolean converting = false;
    private DashLine dashLine = null;
    private ImageData dashLineData;
    /**
     * When true, onClick writes the eight points back to the database row before notifying the
     * listener.
     */
    boolean pointsChanged = false;
    /**
     * Reset to 0 by open() and set to 1 while detection runs; outside code can change it through
     * setProcessState().
     */
    int processState = 0;
    int sweepCount = 0;
    /**
     * Both stay at Integer.MAX_VALUE until initScanPoints records the current sweepCount in
     * revealSweep.
     */
    int revealSweep = Integer.MAX_VALUE;
    int endSweep = Integer.MAX_VALUE;
    long startTime;
    PulseButton hintButton;
    ThumbItem thumbItem;

    public BodyScanView(RenderContext context, float parentX, float parentY, float width, float height) {
        super(context, 0, 0, width, height);
    }

    /**
     * Builds six drag handles (indices 0 to 5), three pair handles (indices 6 to 8) and three text
     * labels, all starting in state 4. The handles are added as children, but renderChildren skips
     * them and onRenderComplete draws them.
     */
    void initScanPoints(BodyPointSet pointSet) {
        this.bodyPoints = pointSet;
        pointSprites = new DragHandle[6];
        for (int i = 0; i < pointSprites.length; i++) {
            pointSprites[i] = new DragHandle(this, getRenderContext(), i);
            addChild(pointSprites[i], true);
            pointSprites[i].setState(4);
        }
        lineSprites = new PairHandle[3];
        // The three pair handles share their first four numeric arguments and differ only in the
        // last one.
        lineSprites[0] = new PairHandle(this, getRenderContext(), 6, 130.0f, 50.0f, 130.0f, 6.0f);
        lineSprites[1] = new PairHandle(this, getRenderContext(), 7, 130.0f, 50.0f, 130.0f, 26.0f);
        lineSprites[2] = new PairHandle(this, getRenderContext(), 8, 130.0f, 50.0f, 130.0f, 49.0f);
        addChild(lineSprites[0], true);
        addChild(lineSprites[1], true);
        addChild(lineSprites[2], true);
        for (int i = 0; i < 3; i++) {
            lineSprites[i].setState(4);
        }
        labels = new OffscreenBuffer[3];
        labels[0] = OffscreenBuffer.create(getRenderContext(), getContext().getString(R.string.menu_scan_sholder), 25.0f, Paint.Align.CENTER, false, true, false);
        labels[1] = OffscreenBuffer.create(getRenderContext(), getContext().getString(R.string.menu_scan_hip), 25.0f, Paint.Align.CENTER, false, true, false);
        labels[2] = OffscreenBuffer.create(getRenderContext(), getContext().getString(R.string.menu_scan_foot), 25.0f, Paint.Align.CENTER, false, true, false);
        revealSweep = sweepCount;
    }

    /**
     * Wraps the sprite in a TintSprite at (x, y) and fades it in over 500 ms with no delay.
     */
    void addPointEffect(float x, float y, Sprite sprite, long duration) {
        TintSprite effect = new TintSprite(this, getRenderContext(), x, y, sprite);
        addChild(effect, true);
        effect.setState(4);
        effect.showAnimated(500L, 0L);
    }

    // Draws the horizontal guide line at the height of a pair handle, brighter while highlighted
    void drawGuideLine(int index, float alpha, float highlight) {
        if (lineSprites != null) {
            float lineY = lineSprites[index].getY();
            // The RGB values 60, 105 and 168 are scaled by alpha and divided by 255, giving
            // premultiplied color; at alpha 1 this is about (0.235, 0.412, 0.659) with 0.7
            // opacity.
            getRenderContext().setColor(alpha * 60.0f / 255.0f, 105.0f * alpha / 255.0f, alpha * 168.0f / 255.0f, 0.7f * alpha);
            getRenderContext().drawLine(0.0f, lineY, getWidth(), lineY, 1.0f);
            // Above a 0.05 threshold, a second line with green raised to 200 is drawn over the
            // base line.
            if (highlight > 0.05f) {
                float highlightAlpha = alpha * highlight;
                getRenderContext().setColor(highlightAlpha * 60.0f / 255.0f, 200.0f * highlightAlpha / 255.0f, highlightAlpha * 168.0f / 255.0f, highlightAlpha);
                getRenderContext().drawLine(0.0f, lineY, getWidth(), lineY, 1.0f);
            }
        }
    }

    /**
     * Estimates a square box whose side is one third of the horizontal distance between the two
     * points, centred one side length above their midpoint. Slot 0 gets the fixed 100, and slots 1
     * to 4 get left, top, right and bottom. For example, points (100,400) and (400,400) give a
     * side of 100 and a centre of (250,300), so the box is 200,250,300,350.
     */
    static void fillFaceRect(int[] faceRect, float leftX, float leftY, float rightX, float rightY) {
        float centerX = (leftX + rightX) / 2.0f;
        float faceWidth = Math.abs(rightX - leftX) / 3.0f;
        float centerY = ((leftY + rightY) / 2.0f) - faceWidth;
        faceRect[0] = 100;
        faceRect[1] = (int) (centerX - (faceWidth / 2.0f));
        faceRect[2] = (int) (centerY - (faceWidth / 2.0f));
        faceRect[3] = (int) (centerX + (faceWidth / 2.0f));
        faceRect[4] = (int) ((faceWidth / 2.0f) + centerY);
    }

    /**
     * Called from both onHideEnd() and destroy(). The camera file is deleted only when it was not
     * saved, and its path has to be read before photoSprite is cleared.
     */
    private void release() {
        // Only an unsaved camera photo has its backing file deleted; gallery files are never
        // touched here.
        if (!saved && isCameraMode() && photoSprite != null && photoSprite.getImageData() != null) {
            String photoPath = ((FileImageData) photoSprite.getImageData()).getPath();
            if (photoPath != null) {
                File imageFile = new File(photoPath);
                if (imageFile.exists()) {
                    imageFile.delete();
                }
            }
        }
        if (zoomView != null) {
            SpriteNode content = zoomView.getContent();
            // Two children means imageView is still in the group, so child 1 is that view and its
            // image data goes back to the event router. After onClick has removed it, the count is
            // 1 and this step is skipped.
            if (content != null && content.getChildCount() == 2) {
                CgImageView view = (CgImageView) content.getChild(1);
                getRenderContext().getEventRouter().release(view.getSprite().getImageData());
            }
            zoomView.recycle();
            zoomView = null;
        }
        if (photoSprite != null) {
            // Once saved, the sprite is not released, because onClick has passed its image view to
            // the listener.
            if (!saved) {
                photoSprite.release();
            }
            photoSprite = null;
        }
        imageView = null;
        // Drops the zoom view, the handles and any tint effects in one call.
        removeAllChildren();
        if (parentLayer != null) {
            // The hint button lives on the popup layer, not in this node, so removeAllChildren
            // does not reach it.
            parentLayer.removeChild(hintButton);
        }
        if (labels != null) {
            for (int i = 0; i < labels.length; i++) {
                labels[i].release();
            }
        }
        getRenderContext().getEventRouter().release(dashLineData);
        dashLineData = null;
        pointSprites = null;
        lineSprites = null;
        bodyPoints = null;
    }

    @Override
    public final SpriteNode getTutorialView(int layer, int index) {
        if (layer == 0) {
            return pointSprites[index];
        }
        return lineSprites[index];
    }

    @Override
    public final void onBitmapLoaded(Bitmap bitmap) {
        if (!converting) {
            converting = true;
            // Undoes the lock that open() placed on freshly loaded data.
            photoSprite.getImageData().setLocked(false);
            // Example: for 1280x960, displayScale = min(0.5, 0.667) = 0.5, so detection receives a
            // 640x480 bitmap.
            if (bitmap.getWidth() > 640 || bitmap.getHeight() > 640) {
                displayScale = Math.min(640.0f / bitmap.getWidth(), 640.0f / bitmap.getHeight());
                bitmap = BitmapDecoder.transformBitmap(bitmap, 0, (int) (bitmap.getWidth() * displayScale), (int) (bitmap.getHeight() * displayScale));
            }
            ImageData imageData = photoSprite.getImageData();
            imageWidth = imageData.getWidth();
            imageHeight = imageData.getHeight();
            photoScale = photoSprite.getWidth() / imageWidth;
            final SpriteNode imageGroup = zoomView.getContent();
            // When both views are present and the full image view is still in state 4, it fades in
            // over 200 ms and then the placeholder (child 0) is set to state 4.
            if (!(imageGroup == null || imageGroup.getChildCount() != 2 || imageView.getState() != 4)) {
                imageView.showAnimated(200L, 0L);
                imageView.setEndListener(new EndListener() {
                    @Override
                    public final void onEnd() {
                        imageGroup.getChild(0).setState(4);
                    }
                });
            }
            BodyPointSet pointSet = null;
            // Gallery photos reuse points stored earlier for the same path; only the first
            // matching row is read.
            if (!isCameraMode()) {
                // Look up points saved earlier for this photo
                ScanDatabaseHelper helper = new ScanDatabaseHelper(getRenderContext().getContext());
                SQLiteDatabase db = helper.getReadableDatabase();
                Cursor cursor = db.rawQuery("select * from model_scan where _path=?", new String[]{String.valueOf(thumbItem.getPath())});
                if (cursor.moveToFirst()) {
                    int idIndex = cursor.getColumnIndex("_id");
                    int typeIndex = cursor.getColumnIndex("_type");
                    int sourceIndex = cursor.getColumnIndex("_source");
                    int pathIndex = cursor.getColumnIndex("_path");
                    int widthIndex = cursor.getColumnIndex("_width");
                    int heightIndex = cursor.getColumnIndex("_height");
                    int degreesIndex = cursor.getColumnIndex("_degrees");
                    int checkKeyIndex = cursor.getColumnIndex("_check_key");
                    int faceLeftIndex = cursor.getColumnIndex("_face_l");
                    int faceTopIndex = cursor.getColumnIndex("_face_t");
                    int faceRightIndex = cursor.getColumnIndex("_face_r");
                    int faceBottomIndex = cursor.getColumnIndex("_face_b");
                    int pointIndex = cursor.getColumnIndex("_pt0x");
                    pointSet = new BodyPointSet();
                    pointSet.setId(cursor.getLong(idIndex));
                    pointSet.setType(cursor.getInt(typeIndex));
                    pointSet.setSource(cursor.getInt(sourceIndex));
                    pointSet.setPath(cursor.getString(pathIndex));
                    pointSet.setWidth(cursor.getInt(widthIndex));
                    pointSet.setHeight(cursor.getInt(heightIndex));
                    pointSet.setDegrees(cursor.getInt(degreesIndex));
                    pointSet.setCheckKey(cursor.getString(checkKeyIndex));
                    pointSet.setFace(cursor.getDouble(faceLeftIndex), cursor.getDouble(faceTopIndex),
                            cursor.getDouble(faceRightIndex), cursor.getDouble(faceBottomIndex));
                    // Points are read from 16 consecutive columns starting at _pt0x as x,y pairs;
                    // for example, i = 3 reads pointIndex+6 and pointIndex+7. This depends on the
                    // column order of the table.
                    for (int i = 0; i < 8; i++) {
                        pointSet.setPoint(i, cursor.getDouble((i << 1) + pointIndex),
                                cursor.getDouble((i << 1) + pointIndex + 1));
                    }
                }
                cursor.close();
                db.close();
                helper.close();
            }
            // With no stored row, or in camera mode, detection runs in the background and the
            // method returns early; the handles appear later through pictureChanged.
            if (pointSet == null || isCameraMode()) {
                startTime = getRenderContext().getElapsedTime();
                processState = 1;
                new BodyDetectTask(this, getRenderContext(), bitmap).execute(new Void[0]);
                return;
            }
            initScanPoints(pointSet);
            // Pair lines show at 500, 600 and 700 ms. Drag handles 0, 1 and 2 show at 500 ms and
            // handle 3 at 600 ms.
            for (int i = 0; i < 3; i++) {
                lineSprites[i].showAnimated(150L, i * 100 + 500);
                if (i < 2) {
                    pointSprites[i << 1].showAnimated(200L, 500L);
                    pointSprites[(i << 1) + 1].showAnimated(200L, i * 100 + 500);
                }
            }
            hintButton.showAnimated(150L, 300L);
            Tutorial.show(context, Tutorial.TutorialType.BodyPoint, this, 700L);
        }
    }

    /**
     * The detected points arrive; the scan sweep reveals their handles.
     */
    void pictureChanged(BodyPointSet pointSet) {
        // A result that arrives after release() has cleared zoomView is dropped.
        if (zoomView != null && pointSet != null) {
            initScanPoints(pointSet);
        }
    }

    void setProcessState(int state) {
        processState = state;
    }

    void pointsChanged(boolean changed) {
        pointsChanged = changed;
    }

    public final void setListener(BodyPointCallback listener) {
        this.listener = listener;
    }

    /**
     * Returns false only when a gallery image cannot be loaded right away; in that case no views
     * are built.
     */
    public final boolean open(SpriteNode view, int mode) {
        boolean cached = false;
        sourceMode = mode;
        if (isCameraMode()) {
            // In camera mode the source view must be a CgImageView whose image data is a
            // FileImageData, which supplies the path.
            ImageData data = ((CgImageView) view).getSprite().getImageData();
            imagePath = ((FileImageData) data).getPath();
            imageSource = 0;
            photoSprite = new GlowSprite(this, getRenderContext(), data);
        } else {
            thumbItem = (ThumbItem) view.getTag();
            imagePath = thumbItem.getPath();
            imageSource = thumbItem.getOrientation();
            // A 1280 px version already held under this key counts as cached, and its pixels are
            // read back later in this method.
            ImageData data = getRenderContext().getEventRouter().find(EventRouter.keyOf(imagePath + "_1280_"));
            if (data != null) {
                cached = true;
            } else {
                data = getRenderContext().getEventRouter().load(imagePath, true, this, imageSource, 1280);
                if (data == null || !data.isLoaded()) {
                    return false;
                }
                // Locked until onBitmapLoaded unlocks it.
                data.setLocked(true);
            }
            photoSprite = new GlowSprite(this, getRenderContext(), data);
        }
        parentLayer = getRenderContext().getPopupLayer();
        spriteLayer = getRenderContext().getTextureBank();
        zoomView = new CgZoomView(getRenderContext(), 0, 0, getWidth(), getHeight());
        addChild(zoomView, true);
        zoomView.setState(4);
        // A 100x100 button 14 px from the right edge, added to the popup layer in state 4; onClick
        // reacts only to views on layer 1.
        hintButton = new PulseButton(getRenderContext(), 1, getWidth() - 100.0f - 14.0f, 0.0f, 100.0f, 100.0f);
        hintButton.setImage(spriteLayer.createSprite(61));
        hintButton.setClickListener(this);
        hintButton.setState(4);
        parentLayer.addChild(hintButton, true);
        setState(0);
        displayScale = 1.0f;
        imageView = new CgImageView(getRenderContext(), photoSprite);
        // A second view with the same geometry acts as a placeholder, showing the thumbnail's own
        // sprite when the source is a ThumbButton and the photo otherwise.
        CgImageView photoImageView = new CgImageView(getRenderContext(), imageView.getX(), imageView.getY(), imageView.getWidth(), imageView.getHeight(), imageView.getAnchorX(), imageView.getAnchorY());
        if (thumbItem == null) {
            photoImageView.setImage(photoSprite, false);
        } else if (view instanceof ThumbButton) {
            photoImageView.setImage(((ThumbButton) view).getSprite(), false);
        } else {
            photoImageView.setImage(photoSprite, false);
        }
        photoImageView.setScaleType(CgImageView.ScaleType.FIT_CENTER);
        imageGroup = new ForwardingTouchView(this, getRenderContext(), imageView);
        imageGroup.addChild(photoImageView, true);
        imageGroup.addChild(imageView, true);
        // Camera mode starts with the full view in state 4 and the placeholder showing; gallery
        // mode does the reverse.
        if (isCameraMode()) {
            imageView.setState(4);
        } else {
            imageGroup.getChild(0).setState(4);
        }
        zoomView.setContent(imageGroup);
        zoomView.setState(0);
        float centerX = view.getScreenX();
        float centerY = view.getScreenY();
        float photoWidth = view.getWidth();
        float photoHeight = view.getHeight();
        // The zoom starts at the source's screen position, scaled to 230 px wide; a 115x115
        // thumbnail gives factor 2 and a 230x230 start.
        float factor = 230.0f / photoWidth;
        float pbWidth = photoWidth * factor;
        float pbHeight = photoHeight * factor;
        // Camera photos start from a centred 720x960 box instead.
        if (isCameraMode()) {
            centerX = getWidth() / 2.0f;
            centerY = getHeight() / 2.0f;
            pbWidth = 720.0f;
            pbHeight = 960.0f;
        }
        // The longer side is stretched by the aspect ratio; for example, a 960x720 sprite turns
        // the camera box's 720 width into 960.
        if (photoSprite.getWidth() > photoSprite.getHeight()) {
            pbWidth *= photoSprite.getWidth() / photoSprite.getHeight();
        } else {
            pbHeight *= photoSprite.getHeight() / photoSprite.getWidth();
        }
        float zoomLeft = centerX - (pbWidth / 2.0f);
        float zoomTop = centerY - (pbHeight / 2.0f);
        if (cropRect == null) {
            cropRect = new float[4];
        }
        cropRect[0] = zoomLeft;
        cropRect[1] = zoomTop;
        cropRect[2] = pbWidth;
        cropRect[3] = pbHeight;
        zoomView.setRect(zoomLeft, zoomTop, pbWidth, pbHeight);
        // 5 px margins on the left, right and bottom, with the top at 105; on a 720x1280 node this
        // is 5,105 to 715,1275.
        bounds = new RectF(5.0f, 105.0f, 5.0f + getWidth() - 10.0f, 105.0f + getHeight() - 100.0f - 10.0f);
        zoomView.animateBounds(bounds.left, bounds.top, bounds.width(), bounds.height(), 200L);
        setBackgroundColor(0.0f, 0.0f, 0.0f, 0.0f, true);
        animateBackgroundColor(0.2f, 0.2f, 0.2f, 1.0f, 400L, 0L);
        // Mode 9 is set here and mode 13 in close().
        getRenderContext().getPopupLayer().setMode(9);
        dashLineData = getRenderContext().getEventRouter().load(R.raw.dash_line_2);
        dashLine = new DashLine(getRenderContext(), dashLineData, 10.0f, ShapeConstant.LineType.Dash);
        // Per-open state is cleared so that a reused view starts fresh.
        bodyPoints = null;
        converting = false;
        pointsChanged = false;
        saved = false;
        processState = 0;
        sweepCount = 0;
        revealSweep = Integer.MAX_VALUE;
        endSweep = Integer.MAX_VALUE;
        // No load callback will arrive for these sources, so the photo is drawn into a white
        // offscreen buffer with premultiplied blending and read back into an ARGB bitmap.
        if (isCameraMode() || cached) {
            // Render the photo into an offscreen buffer to read it back as a bitmap
            Bitmap bm = null;
            OffscreenBuffer buffer = OffscreenBuffer.create(getRenderContext(), (int) photoSprite.getWidth(), (int) photoSprite.getHeight(), "CAMERA_SCAN_TEMP");
            getRenderContext().setColor(1.0f, 1.0f, 1.0f, 1.0f);
            if (buffer.bind(getRenderContext(), true)) {
                GLES20.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                GLES20.glEnable(GLES20.GL_BLEND);
                GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                photoSprite.draw(0.0f, 0.0f);
                bm = Bitmap.createBitmap((int) buffer.getWidth(), (int) buffer.getHeight(), Bitmap.Config.ARGB_8888);
                ImageProcessing.glGrabPixels(0, 0, bm, false);
                // Unbinding before release() returns rendering to the previous target.
                buffer.bind(getRenderContext(), false);
            }
            buffer.release();
            onBitmapLoaded(bm);
        }
        return true;
    }

    @Override
    public final void onClick(SpriteNode view) {
        if (view.getLayer() == 1) {
            if (pointsChanged) {
                ScanDatabaseHelper helper = new ScanDatabaseHelper(getRenderContext().getContext());
                BodyPointSet pointSet = bodyPoints;
                SQLiteDatabase db = helper.getWritableDatabase();
                ContentValues item = new ContentValues();
                // Eight points become 16 columns; a missing point is stored as 0,0.
                for (int i = 0; i < 8; i++) {
                    PointF point = pointSet.getPoint(i);
                    if (point != null) {
                        item.put(ScanColumns.COLUMNS[i << 1], point.x);
                        item.put(ScanColumns.COLUMNS[(i << 1) + 1], point.y);
                    } else {
                        item.put(ScanColumns.COLUMNS[i << 1], 0.0d);
                        item.put(ScanColumns.COLUMNS[(i << 1) + 1], 0.0d);
                    }
                }
                db.update("model_scan", item, "_path=?", new String[]{String.valueOf(pointSet.getPath())});
                db.close();
                helper.close();
            }
            if (listener != null) {
                saved = true;
                // The screen rectangle of the image view is measured through the zoom view; for
                // example, l = 10 and r = 710 with a view width of 700 give a scale of 1.0 and cx
                // = 360.
                float l = zoomView.toScreenX(0.0f);
                float t = zoomView.toScreenY(0.0f);
                float r = zoomView.toScreenX(imageView.getWidth());
                float b = zoomView.toScreenY(imageView.getHeight());
                float cx = (l + r) / 2.0f;
                float cy = (t + b) / 2.0f;
                float scale = (r - l) / imageView.getWidth();
                // The view is detached before it is handed to the listener, which also makes
                // release() skip freeing its image data.
                imageGroup.removeChild(imageView);
                // With accuracy 0, a face box is derived from points 0 and 1, and eye positions
                // found inside it overwrite points 6 and 7.
                if (bodyPoints.getAccuracy() == 0) {
                    int[] faceRect = new int[8];
                    fillFaceRect(faceRect, bodyPoints.getPoint(0).x, bodyPoints.getPoint(0).y, bodyPoints.getPoint(1).x, bodyPoints.getPoint(1).y);
                    Rect rect = new Rect(faceRect[1], faceRect[2], faceRect[3], faceRect[4]);
                    FaceRect face = AppUtils.eyesOfFace(rect, imageWidth, imageHeight);
                    if (face != null) {
                        bodyPoints.setPoint(6, face.points[0].x, face.points[0].y);
                        bodyPoints.setPoint(7, face.points[1].x, face.points[1].y);
                    }
                    bodyPoints.setFace(rect.left, rect.top, rect.right, rect.bottom);
                }
                listener.onBodyPoint(imageView, cx, cy, scale, bodyPoints);
            }
        }
    }

    @Override
    public final void onHideEnd() {
        // The same cleanup runs whether the node is hidden or destroyed.
        super.onHideEnd();
        release();
    }

    @Override
    public final void destroy() {
        super.destroy();
        release();
    }

    // Handles and pair lines are drawn separately in onRenderComplete
    @Override
    protected final void renderChildren(float parentAlpha) {
        if (children != null) {
            SpriteNode child;
            int size = getChildCount();
            for (int i = 0; i < size; i++) {
                child = getChild(i);
                if (!(child instanceof DragHandle) && !(child instanceof PairHandle) && (child.getState() == 0 || child.isAnimating())) {
                    context.pushMatrix();
                    child.applyTransform(context.getViewMatrix());
                    context.applyMatrix();
                    child.render(parentAlpha);
                    context.popMatrix();
                }
            }
        }
    }

    @Override
    protected final void onRenderComplete(float parentAlpha) {
        if (lineSprites != null) {
            for (int i = 0; i < lineSprites.length; i++) {
                lineSprites[i].drawPair(parentAlpha, false);
            }
        }
        if (pointSprites != null) {
            for (int i = 0; i < 2; i++) {
                if (pointSprites[i << 1].getState() == 0 || pointSprites[i << 1].isAnimating()) {
                    float alpha = pointSprites[i << 1].getAlpha() * parentAlpha;
                    if (pointSprites != null) {
                        float x1 = pointSprites[i << 1].getX();
                        float y1 = pointSprites[i << 1].getY();
                        float x2 = pointSprites[(i << 1) + 1].getX();
                        float y2 = pointSprites[(i << 1) + 1].getY();
                        float dx = x2 - x1;
                        float dy = y2 - y1;
                        // Join the pair with a dashed line that stops short of both handles
                        if (!(Math.sqrt((dx * dx) + (dy * dy)) <= 50.0d)) {
                            double angle = Math.atan2(dy, dx);
                            x1 = (float) (x1 + 25.0d * Math.cos(angle));
                            y1 = (float) (y1 + 25.0d * Math.sin(angle));
                            x2 = (float) (x2 + 25.0d * Math.cos(Math.PI + angle));
                            y2 = (float) (y2 + 25.0d * Math.sin(Math.PI + angle));
                            getRenderContext().setColor(alpha, alpha, alpha, alpha);
                            dashLine.draw(x1, y1, x2, y2);
                        }
                    }
                }
            }
            for (int i = 0; i < pointSprites.length; i++) {
                pointSprites[i].drawHandle(parentAlpha, false);
            }
        }
    }

    public final boolean close() {
        // Reverses open(): the zoom goes back to cropRect over 200 ms, the placeholder fades in at
        // once while the full view fades out after 80 ms, and the whole node hides over 350 ms.
        // The hide tween ends at 0 in camera mode and at 1 otherwise.
        boolean cameraMode = isCameraMode();
        Tutorial.hide(getRenderContext());
        // Restores the parent's opacity, which onShowEnd set to 0.
        getParent().setAlphaImmediate(1.0f);
        setHideAnimation(new Tween(getRenderContext(), 1.0f, cameraMode ? 0.0f : 1.0f));
        zoomView.animateBounds(cropRect[0], cropRect[1], cropRect[2], cropRect[3], 200L);
        animateBackgroundColor(0.0f, 0.0f, 0.0f, 0.0f, 350L, 0L);
        SpriteNode content = zoomView.getContent();
        if (content != null && content.getChildCount() == 2) {
            content.getChild(0).showAnimated(80L, 0L);
            content.getChild(1).hideAnimated(100L, 80L);
        }
        hideAnimated(350L, 0L);
        if (hintButton.getState() == 0) {
            hintButton.hide();
        }
        getRenderContext().getPopupLayer().setMode(13);
        // Handles are set to state 4 so that neither pass draws them during the hide.
        if (pointSprites != null) {
            for (int i = 0; i < pointSprites.length; i++) {
                pointSprites[i].setState(4);
            }
        }
        if (lineSprites != null) {
            for (int i = 0; i < lineSprites.length; i++) {
                lineSprites[i].setState(4);
            }
        }
        return false;
    }

    @Override
    public final void onTutorialDismissed() {
    }

    public final boolean isCameraMode() {
        // Mode 1 is the camera source; any other value takes the gallery path.
        return sourceMode == 1;
    }

    @Override
    public final void onShowEnd() {
        super.onShowEnd();
        // Once this view covers the screen, the parent is made fully transparent; close() restores
        // it.
        getParent().setAlphaImmediate(0.0f);
    }

    @Override
    public final void update() {
        super.update();
        if (photoSprite != null && bodyPoints != null && pointSprites != null) {
            for (int i = 0; i < 6; i++) {
                if (!pointSprites[i].isDragging()) {
                    float x = zoomView.toScreenX(photoScale * bodyPoints.getPoint(i).x);
                    float y = zoomView.toScreenY(photoScale * bodyPoints.getPoint(i).y);
                    pointSprites[i].setLocation(x, y);
                }
            }
        }
    }
}
