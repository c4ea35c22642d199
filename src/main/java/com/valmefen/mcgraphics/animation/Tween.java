/*
 * Sets alpha to from + (to - from) * t on the eased progress t, so Tween(context, 0, 1) at t 0.25
 * gives 0.25, and reversed it runs from to back to from.
 */
package com.valmefen.mcgraphics.animation;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.view.SpriteNode;

/** Fades the target's alpha from one value to another. */
public class Tween extends Animation {
	private final float from;
	private final float to;

	public Tween(RenderContext context, float from, float to) {
		super(context);
		this.from = from;
		this.to = to;
	}

	@Override
	protected void onUpdate(SpriteNode target, float t) {
		if (target != null) {
			target.setAlpha(from + (to - from) * t, true);
		}
	}
}
