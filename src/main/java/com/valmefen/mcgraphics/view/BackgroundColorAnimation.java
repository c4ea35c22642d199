/*
 * Samples the owner's current colour when the animation starts, or transparent black when it has
 * none, and each update sets the owner's colour to the linear blend toward the end values for the
 * progress t; the target argument is not used.
 */
package com.valmefen.mcgraphics.view;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.animation.Animation;

/** Moves the owner's background colour (the RGBA quad behind it) from where it is to the given one. */
final class BackgroundColorAnimation extends Animation {
	private final SpriteNode owner;
	private final float[] start = new float[4];
	private final float[] end = new float[4];

	public BackgroundColorAnimation(SpriteNode owner, RenderContext context) {
		super(context);
		this.owner = owner;
	}

	public void setValues(float red, float green, float blue, float alpha) {
		end[0] = red;
		end[1] = green;
		end[2] = blue;
		end[3] = alpha;
	}

	@Override
	protected void onStart() {
		super.onStart();
		for (int i = 0; i < 4; i++) {
			start[i] = owner.backgroundColor != null ? owner.backgroundColor[i] : 0f;
		}
	}

	@Override
	protected void onUpdate(SpriteNode target, float t) {
		// Example: from no colour toward opaque red (1, 0, 0, 1), t = 0.5 gives (0.5, 0, 0, 0.5).
		owner.setBackgroundColor(start[0] + (end[0] - start[0]) * t, start[1] + (end[1] - start[1]) * t,
				start[2] + (end[2] - start[2]) * t, start[3] + (end[3] - start[3]) * t, true);
	}
}
