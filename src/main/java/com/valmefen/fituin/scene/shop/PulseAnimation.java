/*
 * Wobbles a node's scale around its starting scale while fading it in, with linear timing. The
 * wobble runs two full sine cycles, and their size shrinks as (1 - sin(t·π/2)) from 5 percent to
 * zero at the end. Alpha reaches 1 at a quarter of the run.
 */
package com.valmefen.fituin.scene.shop;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.animation.Animation;
import com.valmefen.mcgraphics.view.SpriteNode;

final class PulseAnimation extends Animation {

	private float baseScale;

	public PulseAnimation(ProductZoomView zoomView, RenderContext context, float baseScale) {
		super(context);
		this.baseScale = baseScale;
	}

	@Override
	public final float interpolate(float interpolatedTime) {
		return interpolatedTime;
	}

	@Override
	protected final void onUpdate(SpriteNode target, float interpolatedTime) {
		// Damped wobble of the scale around its start value
		float wobble = (float) ((1.0 - Math.sin(interpolatedTime * Math.PI / 2)) * 0.05f * Math.sin(interpolatedTime * 4 * Math.PI));
		getTarget().setScaleImmediate(baseScale + baseScale * wobble);
		getTarget().setAlphaImmediate(Math.min(interpolatedTime * 4, 1.0f));
	}
}
