package com.valmefen.fituin.fitting;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.animation.Animation;
import com.valmefen.mcgraphics.view.SpriteNode;

final class DialogBounceAnimation extends Animation {

	/** A source panel. */
	private MessageDialog dialog;

	/** Constructor. */
	public DialogBounceAnimation(MessageDialog dialog, RenderContext ctx) {
		super(ctx);
		this.dialog = dialog;
	}

	@Override
	public final float interpolate(float t) {
		// The timing is linear; all the shaping happens in onUpdate.
		return t;
	}

	@Override
	protected final void onUpdate(SpriteNode node, float t) {
		// This is an oscillation of 9 full periods whose amplitude falls from 1 to 0 as 1 -
		// sin(t·π/2). At t 0 and at t 1 the target is exactly 1.
		float dy = (float) ((1.0 - Math.sin(t * Math.PI / 2.0)) *
				Math.sin(18.0f * t * Math.PI));
		this.dialog.scaleTarget = 1.0f + dy;
	}

} // end of the class: DialogBounceAnimation
