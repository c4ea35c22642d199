/*
 * Takes faces reported by the camera and rewrites each one into the CameraView's face fields, in
 * both raw face space and preview pixel units. Pixel targets are written under this tracker's
 * lock, which onStep also takes while smoothing. On the first face after none, it seeds the smooth
 * values so the area does not slide in from the old position.
 */
package com.valmefen.fituin.scene.camera;

import android.hardware.Camera;

final class FaceTracker implements Camera.FaceDetectionListener {
    private CameraView view;

    @Override
    public final void onFaceDetection(Camera.Face[] faces, Camera camera) {
        if (faces != null && faces.length > 0) {
            // Each face overwrites the last, so the final face in the array wins.
            for (int i = 0; i < faces.length; i++) {
                Camera.Face face = faces[i];
                float width = face.rect.width(), height = face.rect.height();
                float x = face.rect.left + width / 2.0f, y = face.rect.top + height / 2.0f;

                if (view.displayOrientation == 90 || view.displayOrientation == 270) {
                    float tmp = y;
                    y = x;
                    x = tmp;
                }

                if (view.frontFacing) {
                    x *= -1;
                }

                // The y axis is flipped; x is also flipped for the front camera.
                y *= -1;

                view.faceX = x;
                view.faceY = y;
                view.faceWidth = width;
                view.faceHeight = height;

                /* Scale from the -1000..1000 face space to preview pixels */
                x = x * view.previewHeight / 2000.0f;
                y = y * view.previewWidth / 2000.0f;
                // Width and height both scale by previewWidth/2000, e.g. 1280 and width 400 give
                // 256.
                float ratio = view.previewWidth / 2000.0f;
                width *= ratio;
                height *= ratio;

                synchronized (this) {
                    view.targetFocusX = x;
                    view.targetFocusY = y;
                    view.targetWidth = width;
                    view.targetHeight = height;
                    if (!view.faceDetected) {
                        view.smoothFocusX = view.targetFocusX;
                        view.smoothFocusY = view.targetFocusY;
                        view.smoothWidth = view.targetWidth;
                        view.smoothHeight = view.targetHeight;
                    }

                    view.faceDetected = true;
                }
            }
        } else {
            // Clearing this makes the next detection seed the smooth values again.
            view.faceDetected = false;
        }
    }

    FaceTracker(CameraView v) {
        view = v;
    }
}
