/*
 * Forwards the camera's continuous-autofocus start and stop events to the GL thread as
 * FocusMovingTask runnables bound to the scene.
 */
package com.valmefen.fituin.scene.camera;

import android.hardware.Camera;

final class AutoFocusMoveListener implements Camera.AutoFocusMoveCallback {
	private CameraScene scene;

	AutoFocusMoveListener(CameraScene scene) {
		this.scene = scene;
	}

	@Override
	public void onAutoFocusMoving(boolean start, Camera camera) {
		scene.getRenderContext().postToGl(new FocusMovingTask(scene, start));
	}
}
