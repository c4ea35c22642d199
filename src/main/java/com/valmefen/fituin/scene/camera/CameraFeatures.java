package com.valmefen.fituin.scene.camera;

/**
 * What the open camera supports, filled by CameraManager.configure.
 */
final class CameraFeatures {
	boolean autoFocus, continuousPicture, continuousVideo, faceDetection, zoom, focusAreas, meteringAreas,
			autoWhiteBalance, autoSceneMode;
	int currentZoom;

	CameraFeatures(CameraController controller) {
	}
}
