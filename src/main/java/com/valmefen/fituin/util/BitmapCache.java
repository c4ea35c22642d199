package com.valmefen.fituin.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * The memory cache of Volley's image loader, bounded by the bytes of the bitmaps it holds.
 */
public class BitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
	public BitmapCache(int maxBytes) {
		super(maxBytes);
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		return value.getByteCount();
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}
}
