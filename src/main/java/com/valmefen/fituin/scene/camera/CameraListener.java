/*
 * Callbacks a camera view raises while switching cameras, previewing, capturing photos and hiding.
 */
package com.valmefen.fituin.scene.camera;

import android.graphics.Bitmap;

public interface CameraListener {
    void onSwitchStart();
    void onPreviewStarted();
    void onPictureReady(Bitmap bitmap);
    void onPreviewStopped();
    void onHidden();
}
