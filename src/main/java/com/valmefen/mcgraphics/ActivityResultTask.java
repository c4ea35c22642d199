/*
 * Captures one activity result and delivers it to whichever scene is current when the task runs,
 * not when it was created.
 */
package com.valmefen.mcgraphics;

import android.content.Intent;

/**
 * Hands an activity result to the current scene on the GL thread.
 */
final class ActivityResultTask implements Runnable {
	private final SceneRenderer owner;
	private final int requestCode;
	private final int resultCode;
	private final Intent data;

	ActivityResultTask(SceneRenderer owner, int requestCode, int resultCode, Intent data) {
		this.owner = owner;
		this.requestCode = requestCode;
		this.resultCode = resultCode;
		this.data = data;
	}

	@Override
	public void run() {
		// With no current scene, the result is dropped.
		if (owner.currentScene != null) {
			owner.currentScene.onActivityResult(requestCode, resultCode, data);
		}
	}
}
