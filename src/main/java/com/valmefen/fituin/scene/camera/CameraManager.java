/*
 * Wraps the static android.hardware.Camera calls in an instance that callers go through. configure
 * reads a camera's parameters once and copies what they report into a CameraFeatures object: three
 * focus modes, face detection, zoom and its current index, focus and metering areas, auto white
 * balance and auto scene mode.
 */
package com.valmefen.fituin.scene.camera;

import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;

import java.util.List;

/**
 * The device cameras: how many there are, opening one and reading what it supports.
 */
final class CameraManager {

	/**
	 * The number of cameras; CameraView uses it as the slot count.
	 */
	int getCameraCount() {
		return Camera.getNumberOfCameras();
	}

	Camera openCamera(int id) {
		return Camera.open(id);
	}

	void readCameraInfo(int id, CameraInfo info) {
		Camera.getCameraInfo(id, info);
	}

	void configure(Camera camera, CameraFeatures features) {
		Camera.Parameters params = camera.getParameters();
		List<String> focus = params.getSupportedFocusModes();
		features.autoFocus = contains(focus, Camera.Parameters.FOCUS_MODE_AUTO);
		features.continuousPicture = contains(focus, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		features.continuousVideo = contains(focus, Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
		features.faceDetection = params.getMaxNumDetectedFaces() > 0;
		features.zoom = params.isZoomSupported();
		features.currentZoom = params.getZoom();
		features.focusAreas = params.getMaxNumFocusAreas() > 0;
		features.meteringAreas = params.getMaxNumMeteringAreas() > 0;
		features.autoWhiteBalance = contains(params.getSupportedWhiteBalance(), Camera.Parameters.WHITE_BALANCE_AUTO);
		features.autoSceneMode = contains(params.getSupportedSceneModes(), Camera.Parameters.SCENE_MODE_AUTO);
	}

	/**
	 * A null list, which the Camera.Parameters getters return when the camera offers no values of
	 * that kind, counts as not supported.
	 */
	private static boolean contains(List<String> values, String value) {
		return values != null && values.contains(value);
	}
}
