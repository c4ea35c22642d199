/*
 * Writes one bitmap to a file as JPEG at quality 95 on a background thread, then reports the path
 * and the success flag back to the scene through onPostExecute on the main thread.
 */
package com.valmefen.fituin.scene.photo;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.FileOutputStream;
import com.valmefen.fituin.util.AppUtils;

final class BitmapSaveTask extends AsyncTask<Object, Object, Boolean> {
	private PhotoboxScene scene;
	private String path;
	private Bitmap bitmap;

	BitmapSaveTask(PhotoboxScene scene, String path, Bitmap bmp) {
		this.scene = scene;
		this.path = path;
		this.bitmap = bmp;
	}

	private Boolean saveBitmap() {
		boolean result = false;
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(path);
			result = bitmap.compress(Bitmap.CompressFormat.JPEG, 95, os);
			os.close();
		} catch (Exception e) {
		} finally {
			AppUtils.closeQuietly(os);
			// The bitmap is recycled here whether or not the write worked, so the caller hands it
			// over and must not draw it after execute().
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap = null;
			}
		}
		return Boolean.valueOf(result);
	}

	@Override
	protected final Boolean doInBackground(Object... params) {
		return saveBitmap();
	}

	@Override
	protected final void onPostExecute(Boolean saved) {
		scene.onPhotoSaved(path, saved);
	}
}
