/*
 * Holds the settings TwoLevelCache reads when it builds its levels, with defaults of an 8 MB
 * memory budget, a 20 MB disk budget and JPEG at quality 70.
 */
package com.valmefen.fituin.scene.photo;

import android.graphics.Bitmap;

public final class CacheOptions {
	public String cacheName;

	public int maxMemorySize = 8 * 1024 * 1024;
	public int maxDiskSize = 20 * 1024 * 1024;
	public Bitmap.CompressFormat compressFormat = TwoLevelCache.compressFormat;
	public int quality = 70;
	public boolean memoryEnabled = true;
	public boolean diskEnabled = true;
	public boolean verbose = false;

	public CacheOptions (String cacheName) {
		// A null name turns the disk level off, so TwoLevelCache then creates no PhotoCache.
		if (cacheName == null) {
			diskEnabled = false;
		}
		this.cacheName = cacheName;
	}
}
