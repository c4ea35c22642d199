/*
 * Draws one look's image panel inside a StyleBookCell: a CgImageView child, a pulsing loading
 * indicator until showSprite supplies a sprite, and a bottom bar with the cell's date text and
 * icon. render draws the child first and onStep afterwards, so the indicator and bar lie over the
 * image. A click wraps the image in an ImageClickAnimation for the cell's imageListener.
 */
package com.valmefen.fituin.scene.stylebook;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.sprite.Sprite;
import com.valmefen.mcgraphics.view.CgButton;
import com.valmefen.mcgraphics.view.CgImageView;
import com.valmefen.mcgraphics.view.TextButton;

final class StyleBookPanel extends TextButton {

	private CgImageView image;

	private StyleBookCell owner;

	public StyleBookPanel(StyleBookCell cell, RenderContext renderer,
						  float x, float y, float width, float height) {
		super(renderer, 0, 29, 90, 326, 485, 0, 0);

		owner = cell;
		setStateColor(CgButton.ButtonState.PRESSED, 0, 0, 0, 0.1f);
		setCornerRadius(0);

		image = new CgImageView(renderer, 0, 0, 326, 445);
		image.setScaleType(CgImageView.ScaleType.CENTER_CROP);
		image.setEnabled(true);
		addChild(image, true);
		setTint(1.0f, 1.0f, 1.0f, 1.0f);

	}

	@Override
	protected void dispatchClick() {
		super.dispatchClick();
		RenderContext renderer = this.getRenderContext();
		ImageClickAnimation animation = new ImageClickAnimation(
				renderer, image, owner.imageListener);

		// imageListener must be set before the first click. It receives the animation before the
		// animation is added to render layer 2.
		owner.imageListener.onImageClicked(animation);
		renderer.getLayer(2)
				.addChild(animation, true);
	}

	@Override
	protected void onStep(float alpha) {

		super.onStep(alpha);

		// Loading indicator while no image is shown
		if (image.getSprite() == null) {

			float x = getWidth() / 2f;
			float y = getHeight() / 2f - 40f;

			owner.getRenderContext().setColor(alpha, alpha, alpha, alpha);
			owner.resources.getSprite(119).draw(x, y);

			long time = owner.getRenderContext().getElapsedTime();
			// 52.5 is half the 105 px of three 35 px segments and 17.5 is half of one, which
			// spreads the row around the panel centre.
			x = x - 52.5f + 17.5f;
			y += 30f;
			for (int i = 0; i < 3; i++) {

				// Each segment is lit while its shifted time falls in the first half of a 1000 ms
				// cycle, staggered by 250 ms. At time 1100, segment 0 has t 0.2 and shows, while
				// segments 1 and 2 have t 1.7 and 1.2 and stay dark. Early negative remainders
				// give t below 0 and are skipped.
				float t = ((time - i * 250) % 1000) / 500f;
				if (t > 0 && t < 1) {

					t = (float) (alpha * Math.cos(t * Math.PI / 2d));
					owner.getRenderContext().setColor(0.94f * t, 0.94f * t, 0.94f * t, t);
					owner.highlightBar.draw(x, y, 35, 3);
				}
				x += 35;
			}
		}

		// Fill the bar below the image
		getRenderContext().setColor(alpha, alpha, alpha, alpha);
		getRenderContext().drawQuad(0, getHeight() - 40, getWidth(), 40);

		// Draw the registration date and its icon on the bar.
		getRenderContext()
				.setColor(187 * alpha / 255, 187 * alpha / 255, 187 * alpha / 255,
						alpha);
		// The date text is placed by half its width from a 10 px right margin, and the icon by
		// another half width plus 20 px to its left.
		float x = getWidth() - owner.dateText.getWidth() / 2f - 10;
		float y = getHeight() - 20;
		owner.dateText.draw(x, y);

		x = x - owner.dateText.getWidth() / 2f - 20;
		owner.resources.getSprite(99).draw(x, y);

	}

	public void showSprite(Sprite sprite) {

		image.setImage(sprite, false);
		// A null sprite leaves the view empty, so onStep keeps drawing the loading indicator.
		if (sprite != null) {

			image.setState(4);
			image.showAnimated(100, 0);
		}
	}

	@Override
	public void render(float alpha) {

		renderChildren(alpha);
		onStep(alpha);
	}



}
