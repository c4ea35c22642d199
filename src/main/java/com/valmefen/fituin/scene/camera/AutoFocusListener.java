/*
 * Receives the camera's autofocus result and posts it to the GL thread as a FocusResultTask, so
 * the scene's focus state is only changed there.
 */
package com.valmefen.fituin.scene.camera;

import android.hardware.Camera;

final class AutoFocusListener implements Camera.AutoFocusCallback {
	private CameraScene scene;

	AutoFocusListener(CameraScene scene) {
		this.scene = scene;
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		scene.getRenderContext().postToGl(new FocusResultTask(scene, success));
	}
}
