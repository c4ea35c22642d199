package com.valmefen.mcgraphics.texture;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.image.ImageData;

/**
 * A GL texture. The texture name is created on the first bind on the GL thread; reload() makes the next bind
 * create it again, after the GL context was lost.
 */
public class Texture extends ImageData {

	protected Texture(RenderContext context, String key) {
		super(context, key);
	}

	public void reload() {
		invalidate();
		dirty = true;
	}
}
