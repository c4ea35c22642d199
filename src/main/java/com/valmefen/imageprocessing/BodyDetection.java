package com.valmefen.imageprocessing;

import android.graphics.Bitmap;

/**
 * Finds the person on a photo: the pixels that differ from the background (the mean colour of
 * the photo's border) form the figure, whose top eighth is the head. Shoulders, hips and feet lie
 * at fixed fractions of the figure's height, their x at the ends of the figure on that row.
 */
public final class BodyDetection {
	/** Sum of the RGB differences from the background above which a pixel is the figure. */
	private static final int THRESHOLD = 60;

	/**
	 * {found, left, top, right, bottom} of the face; found is 0 when no figure is on the photo.
	 */
	public static int[] faceDetect(Bitmap bitmap) {
		int[] face = new int[5];
		Figure f = new Figure(bitmap);
		if (f.bottom >= 0) {
			int bottom = f.top + Math.max(1, (f.bottom - f.top) / 8);
			int[] ends = f.ends(f.top, bottom);
			if (ends[0] > ends[1]) {
				ends = new int[] { f.left, f.right };
			}
			face[0] = 1;
			face[1] = ends[0];
			face[2] = f.top;
			face[3] = ends[1];
			face[4] = bottom;
		}
		return face;
	}

	/**
	 * Six points as {confidence, x, y}: shoulders, hips and feet, each left then right. A
	 * confidence of 0 marks a point not found.
	 */
	public static int[] bodyDetect(Bitmap bitmap, int faceLeft, int faceTop, int faceRight, int faceBottom) {
		int[] points = new int[18];
		Figure f = new Figure(bitmap);
		if (f.bottom < 0) {
			return points;
		}
		int height = f.bottom - f.top;
		int[] rows = { Math.max(faceBottom + 1, f.top + height * 19 / 100), f.top + height / 2, f.bottom - height / 50 };
		for (int i = 0; i < 3; i++) {
			int y = Math.min(Math.max(rows[i], f.top), f.bottom);
			int[] ends = f.ends(y, y);
			if (ends[0] <= ends[1]) {
				points[i * 6] = points[i * 6 + 3] = 100;
				points[i * 6 + 1] = ends[0];
				points[i * 6 + 4] = ends[1];
				points[i * 6 + 2] = points[i * 6 + 5] = y;
			}
		}
		return points;
	}

	private static final class Figure {
		final int width;
		final boolean[] mask;
		/** The figure's box, inclusive; bottom is -1 when there is no figure. */
		int left = -1, top = -1, right = -1, bottom = -1;

		Figure(Bitmap bitmap) {
			int w = width = bitmap.getWidth(), h = bitmap.getHeight();
			int[] px = new int[w * h];
			bitmap.getPixels(px, 0, w, 0, 0, w, h);
			long r = 0, g = 0, b = 0;
			int n = 0;
			for (int i = 0; i < px.length; i++) {
				int x = i % w, y = i / w;
				if (x == 0 || y == 0 || x == w - 1 || y == h - 1) {
					r += (px[i] >> 16) & 0xff;
					g += (px[i] >> 8) & 0xff;
					b += px[i] & 0xff;
					n++;
				}
			}
			int br = (int) (r / n), bg = (int) (g / n), bb = (int) (b / n);
			mask = new boolean[w * h];
			int[] rowCount = new int[h], colCount = new int[w];
			for (int i = 0; i < px.length; i++) {
				int d = Math.abs(((px[i] >> 16) & 0xff) - br) + Math.abs(((px[i] >> 8) & 0xff) - bg)
						+ Math.abs((px[i] & 0xff) - bb);
				if (d > THRESHOLD) {
					mask[i] = true;
					rowCount[i / w]++;
					colCount[i % w]++;
				}
			}
			// Rows and columns with only a few stray pixels don't widen the box.
			for (int y = 0; y < h; y++) {
				if (rowCount[y] >= Math.max(2, w / 100)) {
					top = top < 0 ? y : top;
					bottom = y;
				}
			}
			for (int x = 0; x < w; x++) {
				if (colCount[x] >= Math.max(2, h / 100)) {
					left = left < 0 ? x : left;
					right = x;
				}
			}
			if (left < 0 || (bottom - top + 1) * 10 < h) {
				bottom = -1;
			}
		}

		/**
		 * {leftmost, rightmost} x of the figure on the rows from y0 to y1, within the box.
		 */
		int[] ends(int y0, int y1) {
			int[] ends = { right, left };
			for (int y = y0; y <= y1; y++) {
				for (int x = left; x <= right; x++) {
					if (mask[y * width + x]) {
						ends[0] = Math.min(ends[0], x);
						ends[1] = Math.max(ends[1], x);
					}
				}
			}
			return ends;
		}
	}
}
