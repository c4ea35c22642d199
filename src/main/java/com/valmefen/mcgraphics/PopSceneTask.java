package com.valmefen.mcgraphics;

import com.valmefen.mcgraphics.view.Scene;
import com.valmefen.mcgraphics.view.SceneArgs;

/**
 * Closes top and the scenes between it and the one getCount() below, which is shown again and
 * gets args. top stays stacked until its hide animation ends (Scene.onHideEnd → popSceneTask).
 */
final class PopSceneTask implements Runnable {
	private final SceneRenderer owner;
	private final SceneArgs args;
	private final Scene top;

	PopSceneTask(SceneRenderer owner, SceneArgs args, Scene top) {
		this.owner = owner;
		this.args = args;
		this.top = top;
	}

	@Override
	public void run() {
		synchronized (owner.sceneStack) {
			int index = owner.sceneStack.indexOf(top);
			int count = args != null ? Math.max(1, args.getCount()) : 1;
			// A second pop queued for the same scene finds it no longer current.
			if (owner.currentScene != top || index - count < 0) {
				return;
			}

			for (int i = index - 1; i > index - count; --i) {
				Scene covered = owner.sceneStack.remove(i);
				covered.postUpdateTree();
				covered.destroy();
			}

			Scene prev = owner.sceneStack.get(index - count);
			top.setPhase(4);
			top.hide();
			prev.onArguments(args);
			prev.show();
			owner.currentScene = prev;
		}
	}
}
