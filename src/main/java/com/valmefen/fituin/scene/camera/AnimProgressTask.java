/*
 * Copies an animation's progress into the scene's animProgress field, which CameraScene uses to
 * fade and slide its hint sprites, and sets that field back to 0 once the animation finishes.
 */
package com.valmefen.fituin.scene.camera;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.animation.Animation;
import com.valmefen.mcgraphics.view.SpriteNode;

final class AnimProgressTask extends Animation {
	private CameraScene scene;

	public AnimProgressTask(CameraScene scene, RenderContext renderContext) {
		super(renderContext);
		this.scene = scene;
		setTarget(scene);
	}

	@Override
	protected void onUpdate(SpriteNode target, float progress) {
		scene.animProgress = progress;
	}

	@Override
	public void finish() {
		super.finish();
		scene.animProgress = 0;
	}
}
