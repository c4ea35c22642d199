package com.valmefen.fituin.scene.camera;

import android.graphics.Bitmap;

/**
 * Receives the captured photo and the screen point the preview was centred on.
 */
public interface CaptureListener {
	void onCapture(Bitmap photo, float centerX, float centerY);
}
