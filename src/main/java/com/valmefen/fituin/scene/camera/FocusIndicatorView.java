/*
 * Draws the focus marker at the node's origin: a wide, faint dark ring, then a thin ring that is
 * green on success, red on failure and white otherwise, then a centre sprite. update eases the
 * ring size toward its target, so changes of state grow or shrink the ring smoothly.
 */
package com.valmefen.fituin.scene.camera;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.view.SpriteNode;

final class FocusIndicatorView extends SpriteNode {
	private float targetSize = 120f, currentSize = 120f;
	/**
	 * 1 while focusing, 2 on success, 3 on failure; 0 and 1 are both drawn white.
	 */
	private int ringState = 0;

	public FocusIndicatorView(RenderContext renderContext) {
		super(renderContext);
	}

	public void setFailedState() {
		ringState = 3;
	}

	@Override
	protected void onStep(float alpha) {
		alpha *= 0.9f;
		getRenderContext().setColor(0.0f, 0.0f, 0.0f, 0.1f * alpha);
		getRenderContext().drawRing(0.0f, 0.0f, currentSize - 3f + 1f, 30f);

		float ringAlpha = 0.7f * alpha;
		if (ringState == 2) {
			getRenderContext().setColor(0.0f, alpha, 0.0f, ringAlpha);
		} else if (ringState == 3) {
			getRenderContext().setColor(alpha, 0.0f, 0.0f, ringAlpha);
		} else {
			getRenderContext().setColor(alpha, alpha, alpha, ringAlpha);
		}

		getRenderContext().drawRing(0.0f, 0.0f, currentSize, 3f);

		getRenderContext().getTextureBank().getSprite(64).draw(1f, 0.0f);
	}

	public void showAt(float x, float y) {
		setState(0);
		setLocation(x, y);
	}

	public void showFocusing() {
		setState(0);
		ringState = 1;
		// 2% larger than the resting size: 120 × 1.02 = 122.4.
		targetSize = 122.399994f;
	}

	public void showSuccess() {
		ringState = 2;
		targetSize = 120f;
	}

	public void fadeOut() {
		ringState = 1;
		hideAnimated(150, 0);
	}

	@Override
	public void update() {
		super.update();

		// ease the ring size towards its target
		if (currentSize != targetSize) {
			// Each update closes a fifth of the gap, so going from 120 to 122.4 gives 120.48, then
			// 120.864, and so on. It snaps to the target once within 0.0005.
			currentSize += (targetSize - currentSize) / 5f;
			if (Math.abs(currentSize - targetSize) < 0.0005f) {
				currentSize = targetSize;
			}
		}
	}
}
