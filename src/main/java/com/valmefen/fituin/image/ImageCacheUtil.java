package com.valmefen.fituin.image;

import android.content.Context;

import java.io.File;
import com.valmefen.fituin.util.AppUtils;

/**
 * Where downloaded images are kept: one file per URL under the app's cache folder images/.
 */
public final class ImageCacheUtil {
	private static File folder;

	public static void init(Context context) {
		folder = new File(context.getCacheDir(), "images");
		folder.mkdirs();
	}

	/**
	 * The cache file of the URL; null before init or for a null URL.
	 */
	public static String getCachePath(String url) {
		if (folder == null || url == null) {
			return null;
		}
		return new File(folder, AppUtils.md5Key(url)).getAbsolutePath();
	}
}
