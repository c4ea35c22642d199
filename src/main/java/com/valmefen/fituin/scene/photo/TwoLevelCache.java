/*
 * Pairs an in-memory LRU of bitmaps, limited by total bytes (8 MB from CacheOptions), with the
 * disk-backed PhotoCache. put fills both levels, while reads are split between getFromMemory and
 * getFromDisk, so a caller wanting both checks memory first and can move a disk hit into memory
 * with putInMemory. A null cacheName leaves the disk level off, and getFromDisk then returns null.
 */
package com.valmefen.fituin.scene.photo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

/**
 * 2레벨 비트맵 피처트 캐쉬
 */
public final class TwoLevelCache {

	/**
	 * 기본 사진 압축 포맷
	 */
	static final Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

	private PhotoCache diskCache;
	private BitmapLruCache<String, Bitmap> memoryCache;

	/**
	 * 생성자
	 */
	public TwoLevelCache(Context context, String cacheName) {
		CacheOptions opt = new CacheOptions(cacheName);
		if (opt.diskEnabled) {
			diskCache = new PhotoCache(context, opt.cacheName);
		}
		if (opt.memoryEnabled) {
			// sizeOf makes the budget count bytes instead of entries: an ARGB_8888 bitmap of
			// 240x240 counts 230,400 bytes, so about 36 fit in 8 MB before eviction recycles the
			// oldest.
			memoryCache = new BitmapLruCache<String, Bitmap>(this, opt.maxMemorySize) {
				@Override
				protected final int sizeOf(String key, Bitmap value) {
					return TwoLevelCache.sizeOf(value);
				}
			};
		}
	}

	/**
	 * 비트맵이 차지하는 바이트 수를 반환한다
	 */
	@SuppressLint("NewApi")
	public static int sizeOf(Bitmap value) {
		int size;
		if (Build.VERSION.SDK_INT >= 12) {
			size = value.getByteCount();
		} else {
			// Row bytes times height gives the same byte count on older platforms that lack
			// getByteCount.
			size = value.getRowBytes() * value.getHeight();//한 줄의 바이트 수 x 세로(픽셀) = 바이트 사용량
		}
		return size;
	}

	/**
	 * 메모리 캐쉬의 내용을 비운다
	 */
	public final void clear() {
		memoryCache.evictAll();
	}

	/**
	 * 메모리 캐쉬에 저장한다
	 */
	public final void putInMemory(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			// An existing key keeps its bitmap; the new one is not stored, and the cache does not
			// recycle it.
			if (memoryCache != null && memoryCache.get(key) == null) {
				memoryCache.put(key, bitmap);
			}
		}
	}

	/**
	 * 메모리 캐쉬에서 반환한다
	 */
	public final Bitmap getFromMemory(String key) {
		Bitmap bm;
		if (memoryCache != null && (bm = memoryCache.get(key)) != null) {
			return bm;
		} else {
			return null;
		}
	}

	/**
	 * 디스크 캐쉬에서 반환한다
	 */
	public final Bitmap getFromDisk(String key) {
		Bitmap bm = null;
		if (diskCache != null) {
			bm = diskCache.get(key);
		}
		return bm;
	}

	/**
	 * 캐쉬에 저장한다
	 */
	public final void put(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			if (memoryCache != null && memoryCache.get(key) == null) {
				memoryCache.put(key, bitmap);
			}
			// The disk level also skips keys that already have a file, so neither level overwrites
			// an entry.
			if (diskCache != null && !diskCache.contains(key)) {
				diskCache.put(key, bitmap);
			}
		}
	}
}
