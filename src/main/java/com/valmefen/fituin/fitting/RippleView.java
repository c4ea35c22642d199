package com.valmefen.fituin.fitting;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.view.SpriteNode;

public final class RippleView extends SpriteNode {

	/** A target panel to be added to. */
	private SpriteNode parent3;

	private float centerX, centerY;

	/** Constructor. */
	private RippleView(RenderContext ctx, SpriteNode parent) {
		super(ctx);
		this.parent3 = parent;
		// The center is taken from the parent's size at construction.
		this.centerX = this.parent3.getWidth() / 2.0f;
		this.centerY = this.parent3.getHeight() / 2.0f;
	}

	/** Creates a ripple view, adds it to the parent and returns it. */
	public static RippleView show(final RenderContext ctx, SpriteNode parent) {
		hideOthers(parent);

		RippleView view = new RippleView(ctx, parent);
		parent.addChild(view, true);
		// The view starts in state 4 before its show animation, which begins after a 250 ms delay.
		view.setState(4);
		view.showAnimated(50L, 250L);
		return view;
	}

	/** Dismiss others. */
	public static void hideOthers(SpriteNode parent) {
		int num = parent.getChildCount();
		// Backwards, as onHideEnd removes the child from parent.
		for (int i = num - 1; i >= 0; --i) {
			SpriteNode child = parent.getChild(i);
			if (child instanceof RippleView) {
				// Ripples not in state 4 with alpha above 0 are animated out. The rest are removed
				// immediately through onHideEnd.
				if (child.getState() != 4 && !(child.getAlpha() <= 0))
					child.hideAnimated(50L, 0L);
				else
					child.onHideEnd();
			}
		}
	}

	@Override
	protected final void onStep(float alpha) {
		// Draw ripple
		float cx = this.centerX;
		float cy = this.centerY;

		for (int i = 0; i < 3; i++) {
			// Three ripples are staggered 400 ms apart in a 1500 ms cycle. Each expands over 900
			// ms and then holds at t = 1, where its height is 0 and nothing is drawn.
			float t = ((this.getRenderContext().getElapsedTime() - 400L * i) % 1500L) / 900.0f;
			if (t > 1) t = 1;

			float dx = (float)(80 * Math.sin(t * Math.PI / 2.0));
			float delta = dx - (float)(80 * (1.0 - Math.cos(t * Math.PI / 2.0)));
			if (dx > 0 && delta > 0) {
				float rippleAlpha = (float) (alpha * Math.sin(t * Math.PI));
				this.getRenderContext().setColor(
						rippleAlpha * 0.94f,
						rippleAlpha * 0.94f,
						rippleAlpha * 0.94f,
						rippleAlpha);
				// Each ripple rises 50 units as it expands, and its ellipse height is a quarter of
				// delta.
				this.getRenderContext().fillEllipse(cx, cy - (50 * t),
						dx, delta / 4);
			}
		}

		// Draw sprite 117 and a small dot below it
		float textAlpha = alpha * 0.90f;
		this.getRenderContext().setColor(textAlpha, textAlpha, textAlpha, alpha);
		this.getRenderContext().getTextureBank().getSprite(117).draw(cx, cy - 25.0f);

		this.getRenderContext().fillCircle(cx, cy - 15.0f, 10.0f);
	}

	@Override
	public final void onHideEnd() {
		super.onHideEnd();

		// Remove itself from the parent
		this.destroy();
		// destroy() runs before the view is removed from the parent given at construction.
		this.parent3.removeChild(this);
	}

	@Override
	public final void update() {
		super.update();
	}

} // end of the class: RippleView
