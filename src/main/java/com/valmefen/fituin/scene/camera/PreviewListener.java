package com.valmefen.fituin.scene.camera;

/**
 * Told by PreviewSurfaceView when its surface is ready for the camera preview.
 */
public interface PreviewListener {
	void restartPreview();
}
