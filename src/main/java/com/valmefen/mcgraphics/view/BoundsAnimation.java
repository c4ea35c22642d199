package com.valmefen.mcgraphics.view;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.animation.Animation;

/** Moves the owner's background values (the RGBA quad behind it) from where they are to the given ones. */
final class BoundsAnimation extends Animation {
	private final SpriteNode owner;
	private final float[] start = new float[4];
	private final float[] end = new float[4];

	public BoundsAnimation(SpriteNode owner, RenderContext context) {
		super(context);
		this.owner = owner;
	}

	public void setValues(float a, float b, float c, float d) {
		end[0] = a;
		end[1] = b;
		end[2] = c;
		end[3] = d;
	}

	@Override
	protected void onStart() {
		super.onStart();
		for (int i = 0; i < 4; i++) {
			start[i] = owner.currentValues != null ? owner.currentValues[i] : 0f;
		}
	}

	@Override
	protected void onUpdate(SpriteNode target, float t) {
		owner.setTargetValues(start[0] + (end[0] - start[0]) * t, start[1] + (end[1] - start[1]) * t,
				start[2] + (end[2] - start[2]) * t, start[3] + (end[3] - start[3]) * t, true);
	}
}
