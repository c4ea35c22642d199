package com.valmefen.mcgraphics;

import com.valmefen.mcgraphics.view.Scene;

/**
 * Undoes pause() on the GL thread: the nodes pause() called postUpdateTree on get updateTree, then
 * the active scene resumes.
 */
final class ResumeTask implements Runnable {
	private final SceneRenderer owner;

	ResumeTask(SceneRenderer owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		Scene scene = owner.getTopScene();
		if (scene != null) {
			scene.updateTree();
		}

		if (owner.popupLayer != null) {
			owner.popupLayer.updateTree();
		}

		if (owner.dialogLayer != null) {
			owner.dialogLayer.updateTree();
		}

		if (owner.topOverlay != null) {
			owner.topOverlay.updateTree();
		}

		for (ScreenLayer layer : owner.layers) {
			if (layer != null) {
				layer.updateTree();
			}
		}

		if (scene != null && scene.isInputEnabled()) {
			scene.onResume();
		}
	}
}
