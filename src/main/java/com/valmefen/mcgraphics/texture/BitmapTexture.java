package com.valmefen.mcgraphics.texture;

import android.graphics.Bitmap;

import com.valmefen.mcgraphics.RenderContext;

/**
 * A texture made from a bitmap. The bitmap is kept, so the texture can be uploaded again after the GL context
 * was lost.
 */
public class BitmapTexture extends Texture {

	public BitmapTexture(RenderContext context, String key, Bitmap bitmap) {
		super(context, key);
		setBitmap(bitmap);
	}

	/** New pixels for the same texture; they are uploaded on the next bind. */
	public void update(Bitmap b) {
		setBitmap(b);
	}
}
