/*
 * Applies an autofocus result on the GL thread. Success shows green, sets focusState to 2 and
 * plays a sound unless a capture is waiting; failure shows red and goes idle. In both cases it
 * restarts the 4000 ms reset and 1000 ms hide timers and takes any deferred picture.
 */
package com.valmefen.fituin.scene.camera;

import com.valmefen.fituin.sound.EffectSounds;

class FocusResultTask implements Runnable {
	private CameraScene scene;
	private boolean focused;

	FocusResultTask(CameraScene scene, boolean focused) {
		this.scene = scene;
		this.focused = focused;
	}

	@Override
	public void run() {
		if (focused) {
			scene.focusIndicator.showSuccess();
			scene.focusState = 2;
			if (!scene.captureRequested) {
				EffectSounds.playEffect(5);
			}
		} else {
			scene.focusIndicator.setFailedState();
			scene.focusState = 0;
		}

		if (scene.focusReset != null) {
			scene.focusReset.cancel();
			scene.playAnimation(scene.focusReset, 4000, 0);
		}

		if (scene.focusHideTask != null) {
			scene.playAnimation(scene.focusHideTask, 1000, 0);
		}

		if (scene.captureRequested) {
			scene.captureRequested = false;
			scene.cameraView.takePicture();
		}
	}
}
