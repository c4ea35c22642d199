/*
 * Defers pushing one scene: when run, it only forwards that scene to the renderer's pushSceneTask.
 */
package com.valmefen.mcgraphics;

import com.valmefen.mcgraphics.view.Scene;

final class PushSceneTask implements Runnable {
	private final SceneRenderer owner;
	private final Scene scene;

	PushSceneTask(SceneRenderer owner, Scene scene) {
		this.owner = owner;
		this.scene = scene;
	}

	@Override
	public void run() {
		owner.pushSceneTask(scene);
	}
}
