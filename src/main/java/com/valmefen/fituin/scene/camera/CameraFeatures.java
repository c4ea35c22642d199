package com.valmefen.fituin.scene.camera;

/**
 * What the open camera supports, filled by CameraManager.configure. Some names differ from their
 * use: flash is face detection, metering is focus areas, smoothZoom is metering areas,
 * videoStabilization is auto white balance and previewCallback is the auto scene mode.
 */
final class CameraFeatures {
	boolean autoFocus, continuousPicture, continuousVideo, flash, zoom, metering, smoothZoom,
			videoStabilization, previewCallback;
	int currentZoom;

	CameraFeatures(CameraController controller) {
	}
}
