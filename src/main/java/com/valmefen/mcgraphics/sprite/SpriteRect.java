package com.valmefen.mcgraphics.sprite;

/** One entry of a sprite sheet: which texture, the rectangle in it, and the pivot inside the rectangle. */
public final class SpriteRect {
	public final int texture, x, y, width, height;
	public final float pivotX, pivotY;

	public SpriteRect(int texture, int x, int y, int width, int height, float pivotX, float pivotY) {
		this.texture = texture;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.pivotX = pivotX;
		this.pivotY = pivotY;
	}
}
