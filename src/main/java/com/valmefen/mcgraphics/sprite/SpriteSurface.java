package com.valmefen.mcgraphics.sprite;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.image.ImageData;

/** A sprite whose pixels are made by the program: rendered into, or drawn text. */
public abstract class SpriteSurface extends Sprite {

	protected SpriteSurface(RenderContext context, float width, float height, float pivotX, float pivotY,
			ImageData image) {
		super(context, width, height, pivotX, pivotY, 0, 0, image);
	}
}
