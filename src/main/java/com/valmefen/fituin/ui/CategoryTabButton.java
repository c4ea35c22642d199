package com.valmefen.fituin.ui;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.sprite.Sprite;
import com.valmefen.mcgraphics.view.TextButton;

/**
 * A category tab: an icon over a label. A tab may carry a second label and icon, shown in alt mode
 * (the dress tab reads "suit" for men and boys).
 */
public class CategoryTabButton extends TextButton {
	private String text, altText;
	private float textSize, altTextSize;
	private Sprite image, altImage;
	private boolean altMode;

	public CategoryTabButton(RenderContext context, int id, float x, float y, float width, float height, float anchorX,
			float anchorY) {
		super(context, id, x, y, width, height, anchorX, anchorY);
	}

	@Override
	public void setText(String text, float size) {
		this.text = text;
		textSize = size;
		if (!altMode) {
			super.setText(text, size);
		}
	}

	@Override
	public void setImage(Sprite sprite) {
		image = sprite;
		if (!altMode) {
			super.setImage(sprite);
		}
	}

	public void setAltText(String text, float size) {
		altText = text;
		altTextSize = size;
	}

	public void setAltImage(Sprite sprite) {
		altImage = sprite;
	}

	public void setAltMode(boolean alt) {
		altMode = alt && altText != null;
		super.setText(altMode ? altText : text, altMode ? altTextSize : textSize);
		super.setImage(altMode && altImage != null ? altImage : image);
	}
}
