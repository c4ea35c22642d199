/*
 * Disk-only bitmap cache front: the constructor picks the same external-or-internal cache location
 * that DiskBitmapCache uses, makes sure a folder named cacheName exists there, and then takes the
 * shared DiskBitmapCache instance. get, put and contains all delegate to that instance. Any
 * exception during construction leaves diskCache null, and every method then behaves as an empty
 * cache, returning null or false and ignoring writes.
 */
package com.valmefen.fituin.scene.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public final class PhotoCache {

	private DiskBitmapCache diskCache;

	public PhotoCache(Context context, String cacheName) {
		try {
			String cachePath;
			
			boolean extStorageAvailable = "mounted".equals(Environment.getExternalStorageState());
					
			// Internal cache is chosen only when external storage is unmounted and removable (or
			// the platform predates Gingerbread).
			if (!extStorageAvailable && 
					 (((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) ? Environment.isExternalStorageRemovable() : true))) {
				cachePath = context.getCacheDir().getPath();
			} else {//SD카드 연결된 경우는 따로 위치 잡음
				File cacheDirLoc = null;
				// Before Froyo there is no getExternalCacheDir, so the path is assembled by hand.
				boolean extCacheDirAvailable = Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO ? false : true;
				if (extCacheDirAvailable) {
					if ((cacheDirLoc = context.getExternalCacheDir()) == null) {
						cacheDirLoc = context.getCacheDir();//null이면 시스템 기본 캐시 디렉토리 사용
					}
				} else {
					String externalStorage =
							"/Android/data/" + 
							context.getPackageName() +
							"/cache/";
					cacheDirLoc = new File(Environment.getExternalStorageDirectory().getPath() + 
							externalStorage);
				}
				cachePath = cacheDirLoc.getPath();
			}
			File cacheDir = new File(cachePath + File.separator + cacheName);
			
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
			
			diskCache = DiskBitmapCache.getInstance(context);
		} catch (Exception e) {
		}
	}

	public final Bitmap get(String key) {
		return diskCache == null ? null :
						   diskCache.get(key);
	}

	public final void put(String key, Bitmap bm) {
		// An existing key file is never overwritten; the new bitmap is dropped instead.
		if (diskCache != null && !diskCache.contains(key)) {
			diskCache.put(key, bm);
		}
	}

	public final boolean contains(String key) {
		return diskCache == null ? false :
			      diskCache.contains(key);
	}

}
