/*
 * A sprite node that shows a live camera preview, flips between cameras with a half-turn
 * animation, captures photos and, for the front camera, tracks a face to filter that area.
 * selectFrame must run first: it creates the controller, the per-camera slot array and the surface
 * hook. A CameraOpener thread opens the camera and writes camera, sizes, orientation and facing
 * into fields. update then builds the preview sprite and queues frame buffers. onPreviewFrame
 * uploads frames and advances previewState and pendingSwitch. update turns these into
 * onPreviewStarted and the flip animation, and onStep draws whichever slot pendingIndex names.
 */
package com.valmefen.fituin.scene.camera;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.View;

import com.valmefen.fituin.scene.profile.CircleSprite;
import com.valmefen.imageprocessing.ImageProcessing;
import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.shader.BilateralShader;
import com.valmefen.mcgraphics.shader.ShaderManager;
import com.valmefen.mcgraphics.sprite.OffscreenBuffer;
import com.valmefen.mcgraphics.texture.Texture;
import com.valmefen.mcgraphics.view.SpriteNode;

import java.util.ArrayList;
import java.util.List;

final class CameraView extends SpriteNode implements Camera.ShutterCallback, Camera.PictureCallback, Camera.PreviewCallback, Camera.OnZoomChangeListener, PreviewListener {
    /**
     * Passed to camera.autoFocus by startAutoFocus.
     */
    private Camera.AutoFocusCallback focusCallback;
    public Camera.AutoFocusMoveCallback focusMoveCallback;
    /**
     * Centre at which onStep draws the preview, and the origin used by toFocusCoords.
     */
    private float focusCenterX;
    private float focusCenterY;
    CameraController controller;
    /**
     * The most recent opener thread, which releaseCamera interrupts and waits for.
     */
    private CameraOpener cameraOpener = null;
    private FocusAnimation switchAnimation;

    PreviewSurfaceView surfaceView;
    CameraPreviewSprite[] frames;
    CameraListener listener;

    int currentIndex = 0;
    /**
     * Slot drawn by onStep. During a switch it keeps the old camera's slot until the flip passes
     * 90 degrees, then follows currentIndex.
     */
    int pendingIndex = 0;
    /**
     * Set by switchFrame until the new camera delivers a frame, when onPreviewFrame turns it into
     * pendingRestart, which update consumes to start the flip.
     */
    private boolean pendingSwitch = false;
    private boolean pendingRestart = false;
    /**
     * Set by the opener once configured. Frames are used only while it equals currentIndex, and
     * switchFrame resets it to -1.
     */
    int openedIndex = -1;

    /**
     * 0 means no frame yet, 1 means a frame has arrived, and 2 means update has reported the
     * start.
     */
    private int previewState = 0;
    boolean startPending;
    boolean previewing = false;
    volatile Camera camera;
    int displayOrientation;
    int previewWidth, previewHeight;
    boolean frontFacing;
    public FaceTracker faceListener;
    boolean fullScreen = false;
    /**
     * Face centre and size in the driver's -1000..1000 face space, as last written by FaceTracker.
     * onPictureTaken uses them to place the filter.
     */
    float faceX, faceY, faceWidth, faceHeight;
    /**
     * FaceTracker writes the target values while holding its own lock. onStep eases the smooth
     * values toward them under that same lock.
     */
    float smoothFocusX, targetFocusX;
    float smoothFocusY, targetFocusY;
    float smoothWidth, targetWidth;
    float smoothHeight, targetHeight;
    boolean faceDetected;

    /**
     * Releasing first, including waiting for any earlier opener, keeps two cameras from being open
     * at once.
     */
    private void startOpening(int camIndex) {
        releaseCamera();
        cameraOpener = new CameraOpener(this, camIndex);
        cameraOpener.start();
    }

    /**
     * Returns null instead of throwing, which CameraOpener treats as a failed open.
     */
    Camera openCamera(int camIndex) {
        Camera cam = null;

        try {
            cam = controller.openCamera(camIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cam;
    }

    /**
     * Clears every start and switch flag and makes this the surface's listener. Showing the
     * surface has to run on the UI thread.
     */
    private void resetState() {
        previewState = 0;
        pendingRestart = false;
        startPending = false;
        pendingSwitch = false;

        surfaceView.setListener(this);

        /* Show the preview surface */
        getRenderContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                surfaceView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The order matters: stop frame callbacks, reset the current sprite, then interrupt and join
     * the opener so that the camera field read below reflects whatever it stored. Being
     * synchronized, this shares a lock with switchFrame and onPreviewFrame.
     */
    final synchronized void releaseCamera() {
        if (listener != null && previewing) {
            listener.onPreviewStopped();
        }

        previewing = false;

        if (camera != null) {
            try {
                camera.setPreviewCallbackWithBuffer(null);
            } catch (Exception e) {
                /* Ignored */
            }
        }

        if (frames != null && frames[currentIndex] != null) {
            frames[currentIndex].reset();
        }

        if (cameraOpener != null && !cameraOpener.isInterrupted() && cameraOpener.isAlive()) {
            cameraOpener.interrupt();

            try {
                cameraOpener.join();
            } catch (InterruptedException e) {
                /* Ignored */
            }
        }

        if (camera != null) {
            try {
                camera.setPreviewCallbackWithBuffer(null);
                camera.release();
            } catch (Exception e) {
                /* Ignored */
            }

            camera = null;
        }
    }

    /**
     * Draws the pending slot scaled to the node width, mirrored and darkened while the flip
     * animation runs.
     */
    @Override
    protected final void onStep(float alpha) {
        float shade = 1;
        int dir = 1;

        if (switchAnimation != null && switchAnimation.isRunning()) {
            // Normalises the angle into 0..360, e.g. -30 becomes 330. The shade below is 0.2 +
            // 0.8·sin(|rot−90|°), which gives 1.0 at 0 and 180 and 0.2 at 90.
            float rot = (getRotationY() + 360) % 360;

            /* Past the half turn: drop the previous camera's frame and mirror the new one */
            if (rot >= 90) {
                // Previous index with wraparound, using controller.getCameraCount() as the slot count,
                // as selectFrame does. With 2 slots and currentIndex 0, prev is 1.
                final int prev = (currentIndex - 1 + controller.getCameraCount()) % controller.getCameraCount();
                if (frames[prev] != null) {
                    frames[prev].release();
                    frames[prev] = null;
                }
                pendingIndex = currentIndex;
                // A negative x scale in drawScaled mirrors the image, so the new camera's preview,
                // seen from behind the turned node, reads the right way round.
                dir = -1;
            }

            /* Darken the preview while it is turned away */
            shade = (float) (Math.sin(Math.abs(rot - 90) * Math.PI / 180.0) * 0.8 + 0.2);
        }

        if (frames[pendingIndex] != null) {

            // Filters are only set once the flip has caught up; until then the old slot draws with
            // the settings it already had.
            if (pendingIndex == currentIndex) {
                frames[pendingIndex].setBlurParams(0, 0, 0, 0);

                // Slot 1 gets filter mode 1 and, while a face is known, a blur area around it;
                // every other slot uses mode 0.
                if (pendingIndex == 1) {
                    if (faceDetected) {
                        FaceTracker tracker = faceListener;
                        if (tracker != null) {
                            /* Smooth the face area */
                            float sx, sy, sw, sh;

                            // The same lock FaceTracker holds while writing targets, so the four
                            // values are read as one consistent set.
                            synchronized (tracker) {
                                // Each step closes a third of the gap, e.g. smooth 0 toward target
                                // 90 gives 30, then 50, then 63.3.
                                final float sc = 3;
                                smoothFocusX += (targetFocusX - smoothFocusX) / sc;
                                smoothFocusY += (targetFocusY - smoothFocusY) / sc;
                                smoothWidth += (targetWidth - smoothWidth) / sc;
                                smoothHeight += (targetHeight - smoothHeight) / sc;

                                sx = smoothFocusX;
                                sy = smoothFocusY;
                                sw = smoothWidth;
                                sh = smoothHeight;
                            }

                            frames[pendingIndex].setBlurParams(sx, sy, sw, sh);
                        }
                    }
                    frames[pendingIndex].setFilterMode(1);
                } else {
                    frames[pendingIndex].setFilterMode(0);
                }
            }

            frames[pendingIndex].draw(frames[pendingIndex].filterMode);
            if (frames[pendingIndex].isDrawn()) {
                getRenderContext().setColor(alpha * shade, alpha * shade, shade * alpha, alpha);
                // Fits the sprite width to the node width, e.g. a 720-wide node and a 480-wide
                // sprite give a scale of 1.5.
                float scale = getWidth() / frames[pendingIndex].getWidth();
                frames[pendingIndex].setProgram(ShaderManager.ProgramType.Sprite);
                frames[pendingIndex].drawScaled(focusCenterX, focusCenterY, dir * scale, scale);
            }
        }
    }

    /**
     * A bottomOffset of zero or less means full screen. Otherwise the centre sits at 100 plus half
     * of a 4:3 height, e.g. width 720 gives 100 + 480 = 580.
     */
    public CameraView(RenderContext renderContext, float width, float height, float bottomOffset, Camera.AutoFocusCallback cb) {
        super(renderContext, 0, 0, width, height);
        setPivot(getWidth() / 2, getHeight() / 2);
        focusCallback = cb;

        fullScreen = bottomOffset <= 0.0f;
        focusCenterX = getWidth() / 2.0f;
        if (fullScreen) {
            focusCenterY = getHeight() / 2.0f;
        } else {
            focusCenterY = 100.0f + getWidth() * 2.0f / 3.0f;
        }
    }

    public CameraView(RenderContext renderContext, float width, float height, float bottomOffset, Camera.AutoFocusCallback cb, Camera.AutoFocusMoveCallback focusMoveCallback) {
        this(renderContext, width, height, bottomOffset, cb);
        this.focusMoveCallback = focusMoveCallback;
    }

    /**
     * Maps a view point to the camera's -1000..1000 area space, clamped on both axes. For example,
     * with orientation 90, a 1280x720 preview and a 720-wide node, scale is 1. A point 100 px
     * below the centre swaps to x=100, y=0 and becomes x = 100·1000/640 ≈ 156.
     */
    final void toFocusCoords(float x, float y, PointF out) {
        float scale = 1.0f;
        if (displayOrientation == 90 || displayOrientation == 270) {
            scale = previewHeight / getWidth();
        } else {
            scale = previewWidth / getHeight();
        }

        x -= focusCenterX;
        y -= focusCenterY;

        if (displayOrientation == 90 || displayOrientation == 270) {
            float tmp = x;
            x = y;
            y = tmp;
        }

        if (frontFacing) {
            y *= -1;
        }

        x = x * 1000.0f * scale / (0.5f * previewWidth);
        y = y * -1000.0f * scale / (0.5f * previewHeight);

        x = Math.min(Math.max(-1000.0f, x), 1000.0f);
        y = Math.min(Math.max(-1000.0f, y), 1000.0f);

        if (out != null) {
            out.x = x;
            out.y = y;
        }
    }

    /**
     * Makes a fresh controller on every call and clamps an index outside the range to 0, e.g. 2
     * with two cameras becomes 0. It opens no camera; restartPreview or switchFrame does that.
     */
    public final void selectFrame(int index) {
        controller = new CameraController();

        int frameCount = controller.getCameraCount();

        if (index < 0 || index >= frameCount) {
            index = 0;
        }

        currentIndex = index;
        pendingIndex = index;

        surfaceView = getRenderContext().getCamera();
        frames = new CameraPreviewSprite[frameCount];
        for (int i = 0; i < frameCount; i++) {
            frames[i] = null;
        }

        resetState();
    }

    public final void setListener(final CameraListener l) {
        listener = l;
    }

    public final int getCameraId() {
        return currentIndex;
    }

    /**
     * After this frames is null and both switch flags are clear; the camera is released last.
     */
    public final void releaseFrames() {
        if (frames != null) {
            for (int i = 0; i < frames.length; i++) {
                if (frames[i] != null) {
                    frames[i].reset();
                    frames[i].release();
                    frames[i] = null;
                }
            }

            frames = null;
        }

        pendingRestart = pendingSwitch = false;

        releaseCamera();
    }

    /**
     * Re-shows the surface and reloads the texture behind each existing sprite.
     */
    @Override
    public final void updateTree() {
        resetState();

        if (frames != null) {
            for (int i = 0; i < frames.length; i++) {
                if (frames[i] != null) {
                    ((Texture) frames[i].getImageData()).reload();
                }
            }
        }
    }

    /**
     * Listener and flags change at once, but the release and hiding run later on the UI thread.
     */
    public final void hidePreview() {
        if (listener != null && previewing) {
            listener.onPreviewStopped();
        }

        previewing = false;
        startPending = false;

        surfaceView.setListener(null);

        /* Release the camera and hide the preview surface */
        getRenderContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                releaseCamera();
                surfaceView.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public final void postUpdateTree() {
        hidePreview();
    }

    /**
     * Ignored while a switch is pending or the flip is running. The next index wraps, e.g. with
     * two cameras index 1 goes to 0.
     */
    public final synchronized void switchFrame() {
        if (pendingSwitch || (switchAnimation != null && switchAnimation.isRunning())) {
            return;
        }

        openedIndex = -1;

        if (listener != null) {
            listener.onSwitchStart();
        }

        pendingSwitch = true;
        pendingRestart = false;

        startOpening((currentIndex + 1) % controller.getCameraCount());
    }

    /**
     * Decodes and rotates the JPEG, then on the GL thread optionally runs a two-pass bilateral
     * filter over the face before handing over the bitmap.
     */
    @Override
    public final void onPictureTaken(byte[] data, Camera cam) {
        final Bitmap bitmap = CameraController.decodeRotatedBitmap(data, displayOrientation, frontFacing);

        getRenderContext().postToGl(new Runnable() {
            @Override
            public void run() {
                if (frontFacing && faceDetected && frames[pendingIndex].isFaceFilterEnabled()) {
                    final OffscreenBuffer[] buffers = new OffscreenBuffer[2];
                    final int width = bitmap.getWidth(), height = bitmap.getHeight();

                    final CircleSprite sprite = CircleSprite.create(getRenderContext(), "POST_PROCESS_BITMAP", bitmap);
                    sprite.setProgram(ShaderManager.ProgramType.Bilateral);

                    for (int i = 0; i < 2; i++) {
                        buffers[i] = OffscreenBuffer.create(getRenderContext(), width, height, "POST_PROCESS" + i);
                        buffers[i].setProgram(ShaderManager.ProgramType.Bilateral);
                    }

                    final BilateralShader shader = (BilateralShader) getRenderContext().getShader(ShaderManager.ProgramType.Bilateral);
                    shader.setSigmaSpatial(3.0f);
                    shader.setSigmaRange(6.0f);

                    // Converts face-space values to pixel offsets, e.g. width 1080 and faceX 500
                    // give cx 270. With faceWidth 400 the area half-width is 1080/2000·400·1.1 =
                    // 237.6.
                    float cx = width * faceX / 2000.0f, cy = height * faceY / 2000.0f;
                    float sx = width / 2000.0f * faceWidth * 1.1f;
                    float sy = height / 2000.0f * faceHeight * 1.1f;
                    shader.setArea(cx, cy, sx, sy);

                    /* Two filter passes through offscreen buffers, then read back into the bitmap */
                    getRenderContext().setColor(1, 1, 1, 1);
                    if (buffers[0].bind(getRenderContext(), true)) {
                        shader.setPass(0);
                        sprite.draw(0, 0);
                        buffers[0].bind(getRenderContext(), false);
                    }
                    if (buffers[1].bind(getRenderContext(), true)) {
                        shader.setPass(1);
                        buffers[0].draw(0, 0);
                        ImageProcessing.glGrabPixels(0, 0, bitmap, false);
                        buffers[1].bind(getRenderContext(), false);
                    }

                    sprite.release();

                    for (int i = 0; i < 2; i++) {
                        buffers[i].release();
                    }
                }

                // Called in every case, filtered or not, so a listener must be set before
                // takePicture.
                listener.onPictureReady(bitmap);
            }
        });
    }

    @Override
    public final void onShutter() {
    }

    @Override
    public final void onZoomChange(int zoomValue, boolean stopped, Camera cam) {
    }

    /**
     * Reopens the camera at the current index.
     */
    @Override
    public final void restartPreview() {
        startOpening(currentIndex);
    }

    /**
     * Only while previewing; this object receives the shutter and JPEG callbacks, and no raw
     * callback is set.
     */
    public final void takePicture() {
        if (previewing) {
            camera.takePicture(this, null, this);
        }
    }

    /**
     * Switches to auto focus mode only if it is not already set. Returns true once autoFocus is
     * issued, and false if not previewing, not supported, or anything throws.
     */
    public final boolean startAutoFocus() {
        if (previewing && controller.isAutoFocusSupported()) {
            try {
                boolean mod = false;

                Camera.Parameters params = camera.getParameters();

                if (!params.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    controller.setAutoFocus(params);
                    mod = true;
                }

                if (mod) {
                    camera.setParameters(params);
                }

                camera.autoFocus(focusCallback);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    public final boolean supportsFocusAreas() {
        return controller.isContinuousFocusSupported();
    }

    /**
     * Cancels any running focus, sets one centre area from -100 to 100 on each axis of the
     * -1000..1000 space with weight 1000 where supported, and returns to continuous focus.
     */
    public final void applyFocusAreas() {
        if (previewing && controller.isContinuousFocusSupported()) {
            try {
                camera.cancelAutoFocus();

                Camera.Parameters params = camera.getParameters();
                if (controller.isFocusAreasSupported() || controller.isMeteringAreasSupported()) {
                    final int radius = 100;
                    Rect rect = new Rect(-radius, -radius, radius, radius);

                    List<Camera.Area> list = new ArrayList<Camera.Area>();
                    list.add(new Camera.Area(rect, 1000));

                    if (controller.isFocusAreasSupported()) {
                        params.setFocusAreas(list);
                    }

                    if (controller.isMeteringAreasSupported()) {
                        params.setMeteringAreas(list);
                    }
                }

                controller.setContinuousFocus(params);
                camera.setParameters(params);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Frames that arrive before the opener has finished for the current index are not uploaded,
     * but their buffer is still returned.
     */
    @Override
    public final synchronized void onPreviewFrame(byte[] data, Camera cam) {
        if (data == null) {
            return;
        }

        if (openedIndex == currentIndex) {
            if (frames[currentIndex] != null) {
                frames[currentIndex].uploadFrame(data);
            }

            if (previewState == 0) {
                previewState = 1;
            }

            if (pendingSwitch) {
                pendingSwitch = false;
                pendingRestart = true;
            }
        }

        // With setPreviewCallbackWithBuffer, frames keep arriving only while buffers are queued,
        // so each one must be handed back.
        cam.addCallbackBuffer(data);
    }

    public final boolean isPreviewing() {
        return previewing;
    }

    public final boolean isFrontFacing() {
        return frontFacing;
    }

    public final boolean supportsAutoFocus() {
        return controller.isAutoFocusSupported();
    }

    /**
     * Runs in a fixed order: report the first frame, then attach buffers to a newly opened camera,
     * then start the flip for a finished switch.
     */
    @Override
    public final void update() {
        super.update();

        if (previewState == 1) {
            previewState = 2;
            previewing = true;

            if (listener != null) {
                listener.onPreviewStarted();
            }
        }

        if (startPending) {
            startPending = false;

            if (camera != null) {
                if (frames[currentIndex] == null) {
                    frames[currentIndex] = CameraPreviewSprite.create(getRenderContext(), previewHeight, previewWidth, String.valueOf(currentIndex), previewWidth, previewHeight, displayOrientation,
                                                                        frontFacing, false);
                }

                try {
                    // Queues two of the sprite's frame buffers for the camera to fill.
                    for (int i = 0; i < 2; i++) {
                        camera.addCallbackBuffer(frames[currentIndex].getFrameBuffer(i));
                    }

                    camera.setPreviewCallbackWithBuffer(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure, face detection and any pending flip wait until a later step.
                    return;
                }

                if (controller.isFaceDetectionSupported() && frontFacing) {
                    camera.startFaceDetection();
                }
            }
        }

        if (pendingRestart) {
            pendingRestart = false;
            if (switchAnimation == null) {
                switchAnimation = new FocusAnimation(this, getRenderContext());
            } else if (switchAnimation.isRunning()) {
                switchAnimation.stop();
            }

            this.playAnimation(switchAnimation, 450, 0);
        }
    }
}
