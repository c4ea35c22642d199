package com.valmefen.fituin.scene.fitting;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.view.TextButton;

/**
 * The count bubble on a category tab. It takes no touches.
 */
final class CategoryBadge extends TextButton {
	public CategoryBadge(CategoryTabView owner, RenderContext context) {
		super(context);
		setClickable(false);
	}

	public void setFillColor(float r, float g, float b, float a) {
		setStateColor(ButtonState.NORMAL, r, g, b, a);
	}
}
