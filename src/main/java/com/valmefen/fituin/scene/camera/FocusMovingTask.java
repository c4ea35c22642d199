/*
 * Applies continuous-autofocus movement on the GL thread. A start while idle shows the indicator
 * focusing at the screen centre. A stop sets focusState to idle and either takes the deferred
 * picture or schedules the indicator to hide after 1000 ms.
 */
package com.valmefen.fituin.scene.camera;

class FocusMovingTask implements Runnable {
	private CameraScene scene;
	private boolean moving;

	FocusMovingTask(CameraScene scene, boolean moving) {
		this.scene = scene;
		this.moving = moving;
		scene.focusHideTask.cancel();
	}

	@Override
	public void run() {
		if (moving) {
			if (scene.focusState == 0) {
				scene.focusState = 1;

				if (scene.focusHideTask != null) {
					scene.focusHideTask.cancel();
				}

				scene.focusIndicator.showAt(
						scene.getWidth() / 2,
						scene.getHeight() / 2);
				scene.focusIndicator.showFocusing();
			}
		} else {
			scene.focusState = 0;

			if (scene.captureRequested) {
				scene.captureRequested = false;
				scene.cameraView.takePicture();
			} else {
				scene.focusIndicator.showFocusing();

				if (scene.focusHideTask != null) {
					scene.playAnimation(scene.focusHideTask, 1000, 0);
				}
			}
		}
	}
}
