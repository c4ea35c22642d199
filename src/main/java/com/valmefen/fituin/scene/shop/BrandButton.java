/*
 * A refine-list row button whose per-frame drawing follows the RefineItem held as its tag. A
 * selected item gets a coral fill colour, sprite 110 from the popup's batch near its right edge,
 * and coral text and image. Any other item gets black text and a gray image. When highlighted, a
 * gray divider is drawn along the bottom.
 */
package com.valmefen.fituin.scene.shop;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.view.TextButton;

final class BrandButton extends TextButton {

	/**
	 * Set only by RefineAdapter in mode 1, where it is true just for row 3.
	 */
	boolean highlighted = false;
	private RefinePopup dialog;

	public BrandButton(RefinePopup popup, RenderContext context, int layer, float x, float y, float width, float height) {
		super(context, 0, 0, 0, width, 100);
		dialog = popup;
	}

	@Override
	protected final void onStep(float alpha) {
		super.onStep(alpha);
		// The tag must be a non-null RefineItem, which RefineAdapter.bindItem sets before the row
		// is shown.
		if(((RefineItem) getTag()).selected) {
			// RGB is premultiplied by alpha.
			getRenderContext().setColor(255 * alpha / 255, 102 * alpha / 255, 107 * alpha / 255, alpha);
			dialog.spriteBatch.getSprite(110).drawScaled(getWidth() - 40, getHeight() / 2, 0.7f);
			setTextColor(1.0f, 0.4f, 0.41960785f, 1.0f);
			setImageColor(1.0f, 0.4f, 0.41960785f, 1.0f);
		}
		else {
			setTextColor(0, 0, 0, 1.0f);
			setImageColor(0.8f, 0.8f, 0.8f, 1.0f);
		}
		if(highlighted) {
			// Divider line along the bottom edge
			float gray = 0.73f * alpha;
			getRenderContext().setColor(gray, gray, gray, alpha);
			getRenderContext().drawLine(0, getHeight(), getWidth(), getHeight(), 1.0f);
		}
	}
}
