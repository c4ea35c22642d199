package com.valmefen.fituin.scene.fitting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.valmefen.fituin.db.ScanDatabaseHelper;
import com.valmefen.fituin.model.BodyPointSet;
import com.valmefen.fituin.model.FittingModel;
import com.valmefen.fituin.scene.photo.BitmapDecoder;
import com.valmefen.fituin.util.AppUtils;
import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.view.CgAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stores a user model made in the profile scene: its upright photo at the scanned size (the
 * photo key) and a square thumbnail around the face (the file name) under the external files
 * folder model/, then the model with its points in the database. A modified model's old files
 * go.
 */
final class ModelSaveTask extends CgAsyncTask {
	private static final int THUMB_SIZE = 160;

	private final FittingRoomScene scene;
	private final FittingModel model;
	/** The file name and photo key of a modified model before the change; null for a new one. */
	private final String[] oldKeys;

	ModelSaveTask(FittingRoomScene scene, RenderContext context, FittingModel model, String[] oldKeys) {
		super(context);
		this.scene = scene;
		this.model = model;
		this.oldKeys = oldKeys;
	}

	@Override
	protected Object doInBackground(Object... params) {
		Context context = getContext();
		BodyPointSet scan = model.getScanItem();
		File dir = new File(context.getExternalFilesDir(null), "model");
		dir.mkdirs();
		Bitmap photo = BitmapDecoder.decodeScaled(context, scan.getPath(), scan.getDegrees(), scan.getWidth(), scan.getHeight());
		if (photo == null) {
			return false;
		}
		RectF face = scan.getFace().isEmpty() ? scan.getBounds() : scan.getFace();
		int half = (int) Math.max(1, Math.max(face.width(), face.height()));
		Rect area = new Rect((int) face.centerX() - half, (int) face.centerY() - half, (int) face.centerX() + half,
				(int) face.centerY() + half);
		Bitmap thumb = Bitmap.createBitmap(THUMB_SIZE, THUMB_SIZE, Bitmap.Config.ARGB_8888);
		new Canvas(thumb).drawBitmap(photo, area, new Rect(0, 0, THUMB_SIZE, THUMB_SIZE), new Paint(Paint.FILTER_BITMAP_FLAG));
		boolean saved = write(photo, new File(dir, model.getPhotoKey())) && write(thumb, new File(dir, model.getFileName()));
		photo.recycle();
		thumb.recycle();
		if (saved) {
			ScanDatabaseHelper helper = new ScanDatabaseHelper(context);
			helper.saveModel(model, oldKeys == null ? null : oldKeys[0]);
			helper.close();
			for (int i = 0; oldKeys != null && i < oldKeys.length; i++) {
				new File(dir, oldKeys[i]).delete();
			}
		}
		return saved;
	}

	private static boolean write(Bitmap bitmap, File file) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		} catch (IOException e) {
			return false;
		} finally {
			AppUtils.closeQuietly(out);
		}
	}

	@Override
	protected void onPostExecute(Object saved) {
		if ((Boolean) saved) {
			scene.onModelSaved(model, oldKeys == null);
		}
	}
}
