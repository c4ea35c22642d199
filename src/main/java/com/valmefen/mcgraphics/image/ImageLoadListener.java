package com.valmefen.mcgraphics.image;

import android.graphics.Bitmap;

/** Told on the GL thread when an image the cache decoded in the background is ready. */
public interface ImageLoadListener {
	void onBitmapLoaded(Bitmap bitmap);
}
