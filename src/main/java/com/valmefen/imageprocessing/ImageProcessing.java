package com.valmefen.imageprocessing;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Pixel work on bitmaps and on the bound frame buffer.
 */
public final class ImageProcessing {
	/**
	 * GL thread: copies the pixels of the bound frame buffer from (x, y) into dst (ARGB_8888, its
	 * size). Without keepAlpha the result is marked opaque.
	 */
	public static void glGrabPixels(int x, int y, Bitmap dst, boolean keepAlpha) {
		ByteBuffer buffer = ByteBuffer.allocateDirect(dst.getWidth() * dst.getHeight() * 4).order(ByteOrder.nativeOrder());
		GLES20.glReadPixels(x, y, dst.getWidth(), dst.getHeight(), GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
		buffer.rewind();
		dst.copyPixelsFromBuffer(buffer);
		if (!keepAlpha) {
			dst.setHasAlpha(false);
		}
	}

	/**
	 * The box {left, top, right, bottom} (right and bottom exclusive) of the pixels of mask with
	 * alpha; all 0 when there are none.
	 */
	public static void getBoundRect(Bitmap mask, int[] out) {
		int w = mask.getWidth(), h = mask.getHeight();
		int[] row = new int[w];
		int left = w, top = h, right = 0, bottom = 0;
		for (int y = 0; y < h; y++) {
			mask.getPixels(row, 0, w, 0, y, w, 1);
			for (int x = 0; x < w; x++) {
				if ((row[x] >>> 24) != 0) {
					left = Math.min(left, x);
					right = Math.max(right, x + 1);
					top = Math.min(top, y);
					bottom = y + 1;
				}
			}
		}
		if (right == 0) {
			left = top = 0;
		}
		out[0] = left;
		out[1] = top;
		out[2] = right;
		out[3] = bottom;
	}

	/**
	 * The shoulders {x0, y0, x1, y1} of a cut-out garment: the ends of the first row in its upper
	 * 40 % that is almost as wide as its widest row there.
	 */
	public static int[] findShoulderPoint(Bitmap cutout) {
		int w = cutout.getWidth(), h = cutout.getHeight();
		int rows = Math.max(1, h * 2 / 5);
		int[][] extent = new int[rows][];
		int[] line = new int[w];
		int widest = 0;
		for (int y = 0; y < rows; y++) {
			cutout.getPixels(line, 0, w, 0, y, w, 1);
			int l = -1, r = -1;
			for (int x = 0; x < w; x++) {
				if ((line[x] >>> 24) != 0) {
					if (l < 0) {
						l = x;
					}
					r = x;
				}
			}
			if (l >= 0) {
				extent[y] = new int[] { l, r };
				widest = Math.max(widest, r - l + 1);
			}
		}
		for (int y = 0; y < rows && widest > 0; y++) {
			if (extent[y] != null && (extent[y][1] - extent[y][0] + 1) * 100 >= widest * 88) {
				return new int[] { extent[y][0], y, extent[y][1], y };
			}
		}
		return new int[] { w / 4, h / 5, w * 3 / 4, h / 5 };
	}
}
