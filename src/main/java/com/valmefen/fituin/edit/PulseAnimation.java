package com.valmefen.fituin.edit;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.animation.Tween;
import com.valmefen.mcgraphics.view.SpriteNode;

/**
 * Scales a view by 1 + sin(t*pi), so it returns to 1 at both ends.
 */
final class PulseAnimation extends Tween {
	
	public PulseAnimation(PercentInfoView view, RenderContext renderContext) {
		super(renderContext, 1, 1);
	}
	
	@Override
	protected void onUpdate(SpriteNode view, float interpolatedTime) {
		super.onUpdate(view, interpolatedTime);
		
		// t 0.5 gives scale 2, the peak of the pulse.
		view.setScale((float)(1 + Math.sin(interpolatedTime * Math.PI)), false);
	}
}
