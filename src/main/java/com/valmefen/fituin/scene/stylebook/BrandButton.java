package com.valmefen.fituin.scene.stylebook;

import com.valmefen.fituin.bean.Brand;
import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.view.TextButton;

/**
 * Text button for one brand. Its layer id is always 10, which is how StyleBookCell.onClick
 * recognises it.
 */
public final class BrandButton extends TextButton {

	private Brand brand;

	public BrandButton(StyleBookCell parent, RenderContext renderer, int id) {
		super(renderer, 10);
	}

	@Override
	protected void onStep(float alpha) {

		super.onStep(alpha);
		// Underline 10 px in from the sides and bottom, in gray 102/255 premultiplied by alpha.
		float gray = 102 * alpha / 255;
		getRenderContext().setColor(gray, gray, gray, alpha);
		getRenderContext().drawLine(10, getHeight() - 10 + getOffsetY(),
				getWidth() - 10, getHeight() - 10 + getOffsetY(),
				1.0f);
	}

	public void setBrand(Brand brand) {
		this.brand = brand;
	}

	public Brand getBrand() {
		return brand;
	}

}
