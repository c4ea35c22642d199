/*
 * Writes a bitmap as a JPEG at quality 95 into an "upload" folder under the app's external files
 * directory, in the background. On the calling side it then creates an upload request through the
 * scene, or tells the scene the save failed.
 */
package com.valmefen.fituin.scene.fitting;

import android.graphics.Bitmap;

import com.valmefen.fituin.util.AppUtils;
import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.view.CgAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

final class SaveBitmapTask extends CgAsyncTask {
	private FittingRoomScene scene;
	private Bitmap bitmap;

	public SaveBitmapTask(FittingRoomScene scene, RenderContext context, Bitmap bitmap) {
		super(context);

		this.scene = scene;
		this.bitmap = bitmap;
	}

	private File saveBitmap() {
		File path = new File(scene.renderContext.getActivity().getExternalFilesDir(null), "upload");

		// If a plain file already has the folder's name, it is deleted and replaced by a
		// directory.
		if (!path.exists()) {
			path.mkdirs();
		} else if (!path.isDirectory()) {
			path.delete();
			path.mkdirs();
		}

		// The name number is drawn from 0 to 9999, so a repeated draw reuses, and overwrites, an
		// existing file name.
		int ran = (int)(Math.random() * 10000);
		File temp = new File(path, "upload_" + ran + ".temp");
		// The path is published to the scene before writing, and it stays set even if the write
		// fails.
		scene.imagePath = temp.getAbsolutePath();

		boolean success;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(temp);
			success = bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);

			// The bitmap is recycled whether or not compress succeeded. If an exception is thrown
			// first, recycling is skipped.
			bitmap.recycle();
			bitmap = null;

			if (!success) {
				temp = null;
			}
		} catch (Exception e) {
			return null;
		} finally {
			AppUtils.closeQuietly(fos);
		}

		return temp;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return saveBitmap();
	}

	@Override
	protected void onPostExecute(Object result) {
		File temp = (File)result;
		// Both a failed write and a null request from StyleBookUploadRequest.create end in
		// onSaveFailed.
		if (temp == null) {
			scene.onSaveFailed();
		} else {
			scene.uploadRequest = StyleBookUploadRequest.create(getRenderContext(), 0, scene.styleBook,
				temp.getAbsolutePath(), scene);
			if (scene.uploadRequest == null) {
				scene.onSaveFailed();
			}
		}
	}
}
