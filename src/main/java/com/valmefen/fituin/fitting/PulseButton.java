package com.valmefen.fituin.fitting;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.animation.Animation;
import com.valmefen.mcgraphics.animation.AnimationBuilder;
import com.valmefen.mcgraphics.animation.Tween;
import com.valmefen.mcgraphics.view.CgButton;

public class PulseButton extends CgButton {

	/** Animated when the button shows. */
	private Animation showAnim;

	/** Animated when the button hides. */
	private Animation hideAnim;

	/** Animated when the button pressed. */
	private Animation pressAnim;

	/** Constructor. */
	public PulseButton(RenderContext ctx, int layer,
			float x, float y, float width, float height) {
		super(ctx, layer, x, y, width, height, 0, 0);
		// The pivot is the button's center, so the show and hide scale animations grow and shrink
		// it around the middle.
		setPivot(width / 2.0f, height / 2.0f);
	}

	/**
	 * Do not click the button unless its alpha value is above 0.5F.
	 */
	@Override
	protected final void dispatchClick() {
		// Clicks are ignored while alpha is 0.5 or lower, for example part way through a fade-in
		// or fade-out.
		if(getAlpha() > 0.5f)
			super.dispatchClick();
	}

	/** Draws the press highlight and the content. Do not override this method. */
	@Override
	protected final void onStep(float alpha) {
		if(pressLevel > 0)
			getRenderContext().getShader().setHighlight(
					getWidth() / 2.0f, getHeight() / 2.0f, pressLevel, 0.7f);

		// Hook method
		drawContent(getWidth() / 2.0f, getHeight() / 2.0f, alpha);
	}

	/** Hook method. */
	@Override
	protected void drawContent(float pivotX, float pivotY, float alpha) {
		float[] values =
			getRenderContext().getShader().getCurrentValues();

		// Disabled buttons are drawn at half intensity
		if(this.isEnabled()) {
			getRenderContext().setColor(values[4] * alpha, values[5]
			   * alpha, values[6] * alpha, values[7] * alpha);
			getIcon()
				.draw(getWidth() / 2.0f + iconOffsetX, getHeight() / 2.0f + iconOffsetY);
		} else {
			// Disabled buttons halve every channel, alpha included; a channel value of 0.8 at
			// alpha 1 draws as 0.4.
			getRenderContext().setColor(values[4] * alpha * 0.5f, values[5]
			   * alpha * 0.5f, values[6] * alpha * 0.5f, values[7] * alpha * 0.5f);
			getIcon()
				.draw(getWidth() / 2.0f + iconOffsetX, getHeight() / 2.0f + iconOffsetY);
		}
	}

	/** Start showing animation immediately. */
	@Override
	public final void showAnimated(long duration, long delay) {
		// The show animation is built once and cached. The slide target is the position at the
		// first show, and later calls reuse those coordinates.
		if(showAnim == null) {
			AnimationBuilder ab = new AnimationBuilder(getRenderContext());
			float left = getX();
			float top = getY();
			// Slides in from 20 units right of the position while fading and scaling from 0 to 1.
			ab.alpha(0.0f, 1.0f).
				scale(0.0f, 1.0f).
				move(20.0f + left, left, top, top);
			setShowAnimation(ab);
			showAnim = ab;
		}

		super.showAnimated(duration, delay);
	}

	/**
	 * Returns the press level between 0 and 1, moving towards the current
	 * button state. Do not override this method.
	 */
	@Override
	protected final float getPressProgress() {
		if(transitioning) {
			long dt = context.getElapsedTime() - transitionStart;
			// Releasing ramps over 300 ms and pressing over 200 ms; 100 ms after a press the level
			// is 0.5.
			float level = CgButton.ButtonState.NORMAL == buttonState ?
				(dt / 300.0f) :
				(dt / 200.0f);
			// Once the ramp completes, the level is clamped to 1 and the transition ends.
			if( level > 1 ) {
				transitioning = false;
				level = 1;
			}
			// Released buttons fade out instead of in
			if( CgButton.ButtonState.NORMAL == buttonState) {
				// On release the level runs from 1 down to 0; 150 ms after release it is 1 - 0.5 =
				// 0.5.
				level = 1 - level;
			}
			return level;
		}

		// When settled, the level is 0 in the normal state and 1 in any other state.
		if( CgButton.ButtonState.NORMAL == buttonState) {
			return 0;
		}

		return 1;
	}

	/** Hides the button with a 250 ms animation. */
	@Override
	public final void hide() {
		// Both hide() and show() play 250 ms with no delay through the animated variants.
		hideAnimated(250L, 0L);
	}

	/** Start hiding animation immediately. */
	@Override
	public final void hideAnimated(long duration, long delay) {
		if(hideAnim == null) {
			AnimationBuilder ab = new AnimationBuilder(getRenderContext());
			ab.alpha(1.0f, 0.0f).
				scale(1.0f, 0.0f);
			setHideAnimation(ab);
			hideAnim = ab;
		}
		super.hideAnimated(duration, delay);
	}

	/** Play pressed animation immediately. */
	public final void playPressed() {
		if(pressAnim == null)
			pressAnim = new Tween(getRenderContext(), 0.0f, 1.0f);
		playAnimation(pressAnim, 250L, 0L);
	}

	/** Shows the button with a 250 ms animation. */
	@Override
	public final void show() {
		showAnimated(250L, 0L);
	}

}
