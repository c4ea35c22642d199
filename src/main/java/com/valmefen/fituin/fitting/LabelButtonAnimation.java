/*
 * Runs the entrance of a LabelButton. onStart puts the button in state 0, onUpdate grows the scale
 * from 0 to 1 over the first 60% of progress and fades the label alpha in, and onEnd snaps both
 * scale and alpha to 1.
 */
package com.valmefen.fituin.fitting;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.animation.Animation;
import com.valmefen.mcgraphics.view.SpriteNode;

final class LabelButtonAnimation extends Animation {

	/** A source button. */
	private LabelButton button;

	/** Constructor. */
	public LabelButtonAnimation(LabelButton btn, RenderContext c) {
		super(c);
		this.button = btn;
	}

	@Override
	protected final void onStart() {
		super.onStart();
		this.button.setState(0);
	}

	@Override
	protected final void onEnd() {
		super.onEnd();
		this.button.setScaleImmediate(1);
		this.button.alpha = 1;
	}

	@Override
	protected final void onUpdate(SpriteNode node, float alpha) {
		if( alpha < 0.6f ) {
			// Example: progress 0.3 gives scale 0.5.
			float scale = alpha / 0.6f;
			if( scale > 1 )
				scale = 1;
			this.button.setScale(scale, false);
		} else {
			this.button.setScale(1, false);
		}

		if( alpha > 0.3f ) {
			// The label alpha climbs from progress 0.3 to 0.8. Example: progress 0.55 gives 0.25 /
			// 0.5 = 0.5.
			alpha = (alpha - 0.3f) / 0.5f;
			if(alpha > 1) alpha = 1;
			this.button.alpha = alpha;
		} else {
			this.button.alpha = 0;
		}
	}

} // end of the class: LabelButtonAnimation
