package com.valmefen.mcgraphics;

/**
 * Back on the root scene: closes the activity, on the UI thread.
 */
final class FinishActivityTask implements Runnable {
	private final SceneRenderer owner;

	FinishActivityTask(SceneRenderer owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.activity.finish();
	}
}
