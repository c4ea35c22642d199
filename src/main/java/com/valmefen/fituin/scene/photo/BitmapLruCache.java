/*
 * Bitmap LRU cache that recycles a bitmap when the size limit pushes it out, but leaves it alive
 * when it is removed or replaced explicitly.
 */
package com.valmefen.fituin.scene.photo;

import android.graphics.Bitmap;

public class BitmapLruCache<K, V> extends android.util.LruCache<K, V> {
	public BitmapLruCache(TwoLevelCache bmCache, int maxMemorySize) {
		super(maxMemorySize/* size in bytes */);
	}

	@Override
	protected final void entryRemoved(boolean evicted, K key, V value, V newValue) {

		if (evicted) {
			Bitmap bm = (Bitmap)value;
			if (bm != null && !bm.isRecycled()) {
				bm.recycle();
			}
		}
	}

}
