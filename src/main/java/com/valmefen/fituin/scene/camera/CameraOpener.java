/*
 * Opens and configures one camera on a worker thread for its CameraView, then hands the result
 * back by writing the view's fields. It picks preview and picture sizes, turns on each optional
 * feature the controller reports (focus, zoom, white balance, scene mode, face detection), and
 * attaches the preview surface. It then records size, orientation, facing and the opened index,
 * starts the preview, and sets startPending, which the view's update picks up. An interrupt or a
 * failure to open or attach jumps to the catch, which stops and releases any camera opened here.
 */
package com.valmefen.fituin.scene.camera;

import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Started by CameraView.startOpening; CameraView.releaseCamera interrupts and joins it.
 */
final class CameraOpener extends Thread {
    private int cameraId;
    private CameraView owner;

    @Override
    public final void run() {
        Camera camera = null;

        try {
            camera = owner.openCamera(cameraId);

            // A null here means the open threw inside CameraView.openCamera; the camera local is
            // still null, so the catch releases nothing.
            if (camera == null) {
                throw new InterruptedException("Camera Open Failed");
            }

            owner.camera = camera;
            owner.currentIndex = cameraId;

            CameraInfo info = new CameraInfo();
            owner.controller.readCameraInfo(cameraId, info);

            Camera.Parameters params = camera.getParameters();

            int scrWidth = 0, scrHeight = 0;
            // The rear camera in full screen matches the design size; otherwise the target is the
            // node width with a 4:3 height, e.g. width 720 gives 720x960.
            if (info.facing != 1 && owner.fullScreen) {
                scrWidth = owner.getRenderContext().getDesignWidth();
                scrHeight = owner.getRenderContext().getDesignHeight();
            } else {
                scrWidth = (int) owner.getWidth();
                scrHeight = (int) (4 * owner.getWidth() / 3);
            }

            Camera.Size sz = CameraController.choosePreviewSize(params, scrWidth, scrHeight);
            Camera.Size previewSz = sz;

            /* Front camera with a wide preview: prefer 800x600 or 640x480 */
            if (info.facing == 1 && (float)sz.width / sz.height > 1.5f) {
                // A preview size is accepted only when the chooser returns exactly 800x600, then
                // exactly 640x480; otherwise the first choice stays, e.g. a 1280x720 front size
                // (ratio 1.78) that finds neither is kept.
                previewSz = CameraController.choosePreviewSize(params, 600, 800);
                if (previewSz.width != 800 || previewSz.height != 600) {
                    previewSz = CameraController.choosePreviewSize(params, 480, 640);
                    if (previewSz.width != 640 || previewSz.height != 480) {
                        previewSz = sz;
                    }
                }
            }

            params.setPreviewSize(previewSz.width, previewSz.height);

            Camera.Size szP = CameraController.choosePictureSize(params, previewSz);

            params.setPictureSize(szP.width, szP.height);
            // Read back after setPreviewSize so the recorded size is what the parameters hold.
            int width = params.getPreviewSize().width, height = params.getPreviewSize().height;
            params.setJpegQuality(100);

            if (owner.controller.isContinuousFocusSupported()) {
                owner.controller.setContinuousFocus(params);
                camera.setAutoFocusMoveCallback(owner.focusMoveCallback);
            }

            if (owner.controller.isZoomSupported()) {
                owner.controller.applyZoom(params, 0);
            }

            if (owner.controller.isAutoWhiteBalanceSupported()) {
                params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
            }

            if (owner.controller.isAutoSceneModeSupported()) {
                params.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
            }

            if (owner.controller.isFaceDetectionSupported()) {
                if (info.facing == 1) {
                    owner.faceListener = new FaceTracker(owner);
                    camera.setFaceDetectionListener(owner.faceListener);
                } else {
                    owner.faceListener = null;
                    camera.setFaceDetectionListener(null);
                }
            }

            // Cleared so that FaceTracker seeds its smoothed values from the first face reported
            // by this camera.
            owner.faceDetected = false;
            camera.setParameters(params);

            final int displayOrientation = owner.controller.getDisplayOrientation(owner.getRenderContext(), cameraId);
            final boolean frontFacing = info.facing == 1;

            try {
                final SurfaceHolder holder = owner.surfaceView.getHolder();
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                throw new InterruptedException("Preview Display Failed");
            }

            camera.setDisplayOrientation(owner.controller.getDisplayOrientation(owner.getRenderContext(), cameraId));

            owner.previewWidth = width;
            owner.previewHeight = height;
            owner.displayOrientation = displayOrientation;
            owner.frontFacing = frontFacing;
            owner.openedIndex = cameraId;

            // Thread.sleep throws InterruptedException if the thread was interrupted, so a release
            // that arrives while this runs lands in the catch.
            Thread.sleep(10);
            camera.startPreview();
            // Consumed by CameraView.update, which creates the preview sprite and attaches
            // callback buffers.
            owner.startPending = true;
        } catch (InterruptedException e) {
            if (camera != null) {
                camera.setPreviewCallbackWithBuffer(null);
                camera.stopPreview();
                camera.release();
            }
        }
    }

    public CameraOpener(CameraView view, int camId) {
        owner = view;
        cameraId = camId;
    }
}
