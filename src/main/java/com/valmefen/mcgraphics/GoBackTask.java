package com.valmefen.mcgraphics;

import com.valmefen.mcgraphics.view.PopupScene;
import com.valmefen.mcgraphics.view.Scene;

/**
 * The back key, in touch order: the newest shown popup, the open model menu, then the current
 * scene. On the root scene it leaves the app. Ignored while the spinner or toast is up or a scene
 * change is running.
 */
final class GoBackTask implements Runnable {
	private final SceneRenderer owner;

	GoBackTask(SceneRenderer owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		for (int i = owner.topOverlay.getChildCount() - 1; i >= 0; --i) {
			PopupScene popup = (PopupScene) owner.topOverlay.getChild(i);
			if (popup.getState() == 0) {
				popup.onBackPressed();
				return;
			}
		}

		if (owner.dialogLayer != null && owner.dialogLayer.isInsideScene()) {
			owner.dialogLayer.closeMenu();
			return;
		}

		if ((owner.spinnerLayer != null && owner.spinnerLayer.getState() == 0)
				|| (owner.toastLayer != null && owner.toastLayer.getState() == 0)) {
			return;
		}

		Scene scene = owner.currentScene;
		if (scene == null || owner.peekPreviousScene() == null) {
			owner.finishActivity();
		} else if (scene.isInputEnabled()) {
			scene.onBackPressed();
		}
	}
}
