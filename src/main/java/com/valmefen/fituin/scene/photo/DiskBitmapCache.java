/*
 * Process-wide singleton that stores bitmaps as JPEG files in a "thumbCache" folder under the
 * app's external or internal cache directory and decodes them back on read. getInstance creates it
 * once with double-checked locking. If the folder can't be made, cacheDir stays null, put, get and
 * contains act as an empty cache, and getInstance tries the lookup again after more than 20 such
 * calls. put writes to a ".tmp" file and renames it onto the key only when compression succeeded;
 * after more than 20 file-open failures it clears cacheDir until the next retry.
 */
package com.valmefen.fituin.scene.photo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class DiskBitmapCache {
	/**
	 * volatile so the unlocked null check in getInstance sees a fully built instance published by
	 * another thread.
	 */
	private static volatile DiskBitmapCache instance = null;
	private File cacheDir = null;
	/**
	 * Counts getInstance calls made while cacheDir is null; it is reset each time the folder
	 * lookup is retried.
	 */
	private int missCount = 0;
	/**
	 * Counts FileNotFoundException in put; on the 21st failure cacheDir is cleared and the count
	 * restarts.
	 */
	private int writeCount = 0;
	private boolean enabled = false;

	private DiskBitmapCache(Context context) {
		resolveCacheDir(context);
	}
	/**
	 * On OutOfMemoryError the decode is retried with a sample size one larger, up to 4: starting
	 * from 1 it tries 1, 2, 3 and 4, and returns null if 4 also fails. Any other exception also
	 * gives null.
	 */
	private Bitmap decodeWithSample(String filePath, int sampleSize) {
		Bitmap res = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			res = BitmapFactory.decodeFile(filePath, options);
		} catch (OutOfMemoryError e) {
			if (sampleSize < 4) {
				System.gc();
				res = decodeWithSample(filePath, sampleSize + 1);//무한재귀시 stack overflow 방어
			} else {
				System.gc();
			}
		} catch (Exception e) {
		}
		return res;
	}

	public static DiskBitmapCache getInstance(Context context) {
		if (instance == null) {
			synchronized (DiskBitmapCache.class) {
				if (instance == null) {
					instance = new DiskBitmapCache(context);
				}
			}
		}
		// Locked on the instance so the miss counter and the retry don't race between threads.
		synchronized (instance) {
			if (instance.cacheDir == null) {//초기화 될때까지 20번의 호출 마다 재시도
				++instance.missCount;
				if (instance.missCount > 20) {
					instance.resolveCacheDir(context);
					instance.missCount = 0;
				}
			}
		}
		return instance;
	}

	@SuppressLint("NewApi")
	private File resolveCacheDir(Context context) {
		String cachePath;

		boolean extStorageAvailable = "mounted".equals(Environment.getExternalStorageState());

		// Internal cache is used only when external storage is not mounted and is removable (or
		// the platform is older than Gingerbread); otherwise an external location is chosen.
		if (!extStorageAvailable &&
				(((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) ? Environment.isExternalStorageRemovable() : true))) {
			cachePath = context.getCacheDir().getPath();
		} else {//SD카드 연결된 경우는 따로 위치 잡음
			File cacheDirFile = null;
			// getExternalCacheDir only exists from Froyo on, so older platforms get the
			// conventional path built by hand.
			boolean extCacheDirAvailable = Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO ? false : true;
			if (extCacheDirAvailable) {
				if ((cacheDirFile = context.getExternalCacheDir()) == null) {
					cacheDirFile = context.getCacheDir();//null이면 시스템 기본 캐시 디렉토리 사용
				}
			} else {
				String externalStorage =
						"/Android/data/" +
								context.getPackageName() +
								"/cache/";
				cacheDirFile = new File(Environment.getExternalStorageDirectory().getPath() +
						externalStorage);
			}
			cachePath = cacheDirFile.getPath();
		}
		File thCacheDir = new File(cachePath + File.separator + "thumbCache");
		if (!thCacheDir.exists()) {
			thCacheDir.mkdirs();
		}
		// cacheDir is set only if the folder exists after mkdirs; otherwise it keeps its earlier
		// value.
		if (thCacheDir.exists()) {
			cacheDir = thCacheDir;
		}
		return cacheDir;
	}

	public final synchronized void put(String key, Bitmap bm) {
		if (cacheDir != null && key != null && bm != null) {
			// The key itself becomes the file name inside cacheDir; writing to a ".tmp" name first
			// means contains(key) only sees a file once it has been fully written and closed.
			File tmpFile = new File(cacheDir, key + ".tmp");
			File cacheFile = new File(cacheDir, key);
			FileOutputStream os = null;
			boolean written = false;
			try {
				os = new FileOutputStream(tmpFile);
				written = bm.compress(Bitmap.CompressFormat.JPEG, 80, os);
			} catch (FileNotFoundException e) {
				//쓰기가 20번 넘게 실패하면 캐시 디렉토리를 비활성화한다
				++writeCount;
				if (writeCount > 20) {
					writeCount = 0;
					cacheDir = null;
				}
			} catch (Exception miscEx) {
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (Exception e2) {
						// A failed close counts as a failed write, so the temp file gets deleted
						// below.
						written = false;
					}
				}
			}
			// A failed or partial write is dropped, not kept under the key.
			if (written) {
				tmpFile.renameTo(cacheFile);
			} else {
				tmpFile.delete();
			}
		}
	}

	public final boolean contains(String key) {
		return cacheDir != null && key != null ? new File(cacheDir, key).exists() : false;
	}

	public final Bitmap get(String key) {
		Bitmap bm = null;
		if (cacheDir != null && key != null) {
			File file = new File(cacheDir, key);
			if (file.exists()) {
				bm = decodeWithSample(file.getAbsolutePath(), 1);
			}
		}
		return bm;
	}

}
