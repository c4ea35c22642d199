package com.valmefen.mcgraphics.sprite;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.image.ImageData;

/**
 * A sprite sheet: raw-resource textures and a table of rectangles in them. Each texture is loaded the first time
 * one of its sprites is asked for, and stays locked in the image cache. No GL work happens here; the textures are
 * uploaded on their first draw.
 */
public abstract class SpriteBatch {
	protected final RenderContext renderContext;
	private Sprite[] sprites;
	private ImageData[] textures;

	public SpriteBatch(RenderContext context) {
		this.renderContext = context;
	}

	protected abstract SpriteRect[] getSpriteRects();

	protected abstract int[] getTextureResIds();

	/** The shared sprite of the entry; the same instance every time. Callers don't release it. */
	public synchronized Sprite getSprite(int index) {
		if (sprites == null) {
			sprites = new Sprite[getSpriteRects().length];
		}
		if (sprites[index] == null) {
			sprites[index] = createSprite(index);
		}
		return sprites[index];
	}

	/** A new sprite of the entry, which the caller keeps. */
	public synchronized Sprite createSprite(int index) {
		SpriteRect r = getSpriteRects()[index];
		return new Sprite(renderContext, r.width, r.height, r.pivotX, r.pivotY, r.x, r.y, texture(r.texture));
	}

	private ImageData texture(int index) {
		if (textures == null) {
			textures = new ImageData[getTextureResIds().length];
		}
		if (textures[index] == null) {
			textures[index] = renderContext.getEventRouter().load(getTextureResIds()[index]);
			textures[index].setLocked(true);
		}
		return textures[index];
	}
}
