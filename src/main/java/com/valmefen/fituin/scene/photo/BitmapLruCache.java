package com.valmefen.fituin.scene.photo;

import android.graphics.Bitmap;

public class BitmapLruCache<K, V> extends android.support.v4.c.e<K, V> {
	public BitmapLruCache(TwoLevelCache bmCache, int maxMemorySize) {
		super(maxMemorySize/* size in bytes */);
	}

	/**
	 * When evicted is true the bitmap is recycled, so no other holder may draw it afterwards.
	 */
	@Override
	protected final void a(boolean evicted, V value) {

		if (evicted) {
			Bitmap bm = (Bitmap)value;
			if (bm != null && !bm.isRecycled()) {
				bm.recycle();
			}
		}
	}

}
