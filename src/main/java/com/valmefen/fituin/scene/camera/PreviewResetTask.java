/*
 * Timer played for 4000 ms after each focus result. When it ends, focusState returns to idle, and
 * focus areas are reapplied if supported, unless the task was cancelled or the preview stopped.
 * Per-frame updates do nothing.
 */
package com.valmefen.fituin.scene.camera;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.animation.Animation;
import com.valmefen.mcgraphics.view.SpriteNode;

final class PreviewResetTask extends Animation {
	private CameraScene scene;
	private boolean cancelled = false;

	public PreviewResetTask(CameraScene scene, RenderContext renderContext) {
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
		// Runs even after a cancel, so focusState always returns to 0 here.
		scene.focusState = 0;

		if (!cancelled && scene.cameraView.isPreviewing()) {
			if (scene.cameraView.supportsFocusAreas()) {
				scene.cameraView.applyFocusAreas();
			}
		}
	}

	public void cancel() {
		cancelled = true;
		stop();
	}
}
