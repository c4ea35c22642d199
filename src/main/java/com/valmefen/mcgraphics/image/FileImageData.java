package com.valmefen.mcgraphics.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.texture.Texture;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An image decoded from a file (absolute path), an asset (relative path) or a raw resource, rotated by its
 * orientation and scaled to fit maxSize. The pixels are dropped after upload and decoded again when needed.
 */
public class FileImageData extends Texture {
	private final String path;
	private final int rawId;
	private final int orientation;
	private final int maxSize;
	volatile boolean decoding;

	FileImageData(RenderContext context, String key, String path, int rawId, int orientation, int maxSize) {
		super(context, key);
		this.path = path;
		this.rawId = rawId;
		this.orientation = orientation;
		this.maxSize = maxSize;
	}

	/** The file or asset path, null for a raw resource. */
	public String getPath() {
		return path;
	}

	private InputStream open() throws IOException {
		if (path == null) {
			return context.getContext().getResources().openRawResource(rawId);
		}
		if (path.startsWith("/")) {
			return new FileInputStream(path);
		}
		return context.getContext().getAssets().open(path);
	}

	/** Reads the image size and works out the loaded size; isLoaded() tells whether the source could be read. */
	boolean measure() {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		decodeStream(o);
		boolean turned = orientation % 180 != 0;
		sourceWidth = turned ? o.outHeight : o.outWidth;
		sourceHeight = turned ? o.outWidth : o.outHeight;
		float scale = fitScale(sourceWidth, sourceHeight);
		width = Math.max(1, Math.round(sourceWidth * scale));
		height = Math.max(1, Math.round(sourceHeight * scale));
		loaded = sourceWidth > 0 && sourceHeight > 0;
		return loaded;
	}

	private float fitScale(int w, int h) {
		int longest = Math.max(w, h);
		return maxSize > 0 && longest > maxSize ? (float) maxSize / longest : 1f;
	}

	private Bitmap decodeStream(BitmapFactory.Options o) {
		try (InputStream in = open()) {
			return BitmapFactory.decodeStream(in, null, o);
		} catch (IOException e) {
			return null;
		}
	}

	/** Decodes the pixels at the loaded size (any thread); null when the source can't be read. */
	Bitmap decode() {
		if (!loaded && !measure()) {
			return null;
		}
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inSampleSize = 1;
		while (Math.max(sourceWidth, sourceHeight) / (o.inSampleSize * 2) >= Math.max(width, height)) {
			o.inSampleSize *= 2;
		}
		Bitmap b = decodeStream(o);
		if (b == null) {
			return null;
		}
		boolean turned = orientation % 180 != 0;
		int bw = turned ? b.getHeight() : b.getWidth();
		int bh = turned ? b.getWidth() : b.getHeight();
		if (orientation % 360 == 0 && bw == width && bh == height) {
			return b;
		}
		Matrix m = new Matrix();
		m.postRotate(orientation);
		m.postScale((float) width / bw, (float) height / bh);
		Bitmap t = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
		if (t != b) {
			b.recycle();
		}
		return t;
	}

	@Override
	protected void restore() {
		if (!decoding) {
			setBitmap(decode());
		}
	}

	@Override
	protected boolean upload() {
		if (!super.upload()) {
			return false;
		}
		bitmap = null;
		return true;
	}
}
