package com.valmefen.fituin.util;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.Volley;
import com.valmefen.fituin.bean.Product;
import com.valmefen.fituin.exif.ExifReader;
import com.valmefen.fituin.model.FittingModel;
import com.valmefen.fituin.scene.fitting.Bounds;
import com.valmefen.imageprocessing.FaceRect;
import com.valmefen.mcgraphics.sprite.Sprite;
import com.valmefen.mcgraphics.view.CgImageView;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The app's own static helpers.
 */
public final class AppUtils {

	/**
	 * Copies the 16 floats of a 4x4 matrix from src into dst.
	 */
	public static void copyMatrix(float[] dst, float[] src) {
		System.arraycopy(src, 0, dst, 0, 16);
	}

	/**
	 * A copy of the event with the matrix applied to its coordinates; the caller recycles it.
	 */
	public static MotionEvent transformEvent(MotionEvent event, Matrix matrix) {
		MotionEvent copy = MotionEvent.obtain(event);
		copy.transform(matrix);
		return copy;
	}

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A file-name-safe key: the MD5 of the UTF-8 bytes as 32 lowercase hex digits.
	 */
	public static String md5Key(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder key = new StringBuilder(32);
			for (byte d : digest) {
				key.append(Character.forDigit((d >> 4) & 0xf, 16)).append(Character.forDigit(d & 0xf, 16));
			}
			return key.toString();
		} catch (NoSuchAlgorithmException e) {
			return String.valueOf(s.hashCode());
		}
	}

	/**
	 * A started queue with a disk cache (the default size when maxDiskCacheBytes is -1) that sends
	 * through the app's HttpStack unless another stack is given.
	 */
	public static RequestQueue newRequestQueue(Context context, HttpStack stack, int maxDiskCacheBytes) {
		return Volley.newRequestQueue(context,
				stack != null ? stack : new com.valmefen.fituin.network.HttpStack(), maxDiskCacheBytes);
	}

	/**
	 * Closes quietly; null is allowed.
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
			}
		}
	}

	public static void copyFile(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dst);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * The model's eight body points in the pixels of the model image s (the scan's points are in
	 * the pixels of the scanned photo).
	 */
	public static PointF[] modelPoints(FittingModel model, Sprite s) {
		PointF[] src = model.getScanItem() != null ? model.getScanItem().getPoints() : model.getPoints();
		float scale = model.getScanItem() != null && model.getScanItem().getWidth() > 0
				? s.getWidth() / model.getScanItem().getWidth() : 1f;
		PointF[] points = new PointF[src.length];
		for (int i = 0; i < src.length; i++) {
			points[i] = new PointF(src[i].x * scale, src[i].y * scale);
		}
		return points;
	}

	/**
	 * Where try-on image index of the product goes on the model shown in v: its shoulder points
	 * when set apart (else its waist points) laid on the model's. left/top is the image centre in view
	 * coordinates, right the view scale, bottom the rotation in degrees; null when the image has no
	 * such pair.
	 */
	public static Bounds tryOnBounds(CgImageView v, PointF[] model, int index, Product p) {
		PointF s0 = p.getPoint(index, 0), s1 = p.getPoint(index, 1);
		int pair = s0 != null && s1 != null && Math.hypot(s1.x - s0.x, s1.y - s0.y) >= 1f ? 0 : 2;
		PointF p0 = p.getPoint(index, pair), p1 = p.getPoint(index, pair + 1);
		if (p0 == null || p1 == null || model == null || model.length < pair + 2) {
			return null;
		}
		PointF m0 = model[pair], m1 = model[pair + 1];
		float pd = (float) Math.hypot(p1.x - p0.x, p1.y - p0.y);
		if (pd < 1f) {
			return null;
		}
		float scale = (float) Math.hypot(m1.x - m0.x, m1.y - m0.y) / pd;
		double angle = Math.atan2(m1.y - m0.y, m1.x - m0.x) - Math.atan2(p1.y - p0.y, p1.x - p0.x);
		float dx = (p.BR_PRD_NUKK_IMG[index].WIDTH / 2f - p0.x) * scale;
		float dy = (p.BR_PRD_NUKK_IMG[index].HEIGHT / 2f - p0.y) * scale;
		float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
		Bounds r = new Bounds();
		r.left = v.toViewX(m0.x + dx * cos - dy * sin);
		r.top = v.toViewY(m0.y + dx * sin + dy * cos);
		r.right = v.toViewScale(scale);
		r.bottom = (float) Math.toDegrees(angle);
		return r;
	}

	/**
	 * The EXIF entries of a JPEG; none when it has no readable EXIF block.
	 */
	public static ExifReader readExif(byte[] jpeg) {
		return new ExifReader(jpeg);
	}

	/**
	 * The eyes of a face box: 0.4 of its height down, a sixth of its width either side of its
	 * centre, kept inside the image; null for an empty box.
	 */
	public static FaceRect eyesOfFace(Rect face, int imageWidth, int imageHeight) {
		if (face.width() <= 0 || face.height() <= 0) {
			return null;
		}
		FaceRect eyes = new FaceRect();
		float y = Math.min(Math.max(face.top + face.height() * 0.4f, 0), imageHeight);
		eyes.points[0].set(Math.min(Math.max(face.exactCenterX() - face.width() / 6f, 0), imageWidth), y);
		eyes.points[1].set(Math.min(Math.max(face.exactCenterX() + face.width() / 6f, 0), imageWidth), y);
		return eyes;
	}
}
