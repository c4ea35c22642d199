/*
 * When this delay animation ends, it fades the focus indicator out, unless the task was cancelled
 * or the preview has stopped; the scene plays it for 1000 ms.
 */
package com.valmefen.fituin.scene.camera;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.animation.Animation;
import com.valmefen.mcgraphics.view.SpriteNode;

final class FocusHideTask extends Animation {
	private CameraScene scene;
	private boolean cancelled = false;

	public FocusHideTask(CameraScene scene, RenderContext renderContext) {
		super(renderContext);
		this.scene = scene;
		setTarget(scene);
	}

	@Override
	protected void onStart() {
		super.onStart();
		cancelled = false;
	}

	@Override
	protected void onUpdate(SpriteNode target, float progress) {
	}

	@Override
	protected void onEnd() {
		super.onEnd();

		if (!cancelled && scene.cameraView.isPreviewing()) {
			scene.focusIndicator.fadeOut();
		}
	}

	/**
	 * Setting the flag makes any later onEnd skip the fade; onStart clears it again for the next
	 * play.
	 */
	public void cancel() {
		cancelled = true;
		stop();
	}
}
