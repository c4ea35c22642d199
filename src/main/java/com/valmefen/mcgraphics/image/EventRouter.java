package com.valmefen.mcgraphics.image;

import android.graphics.Bitmap;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.texture.BitmapTexture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The image and texture cache. Images are found, loaded and released by key; file and asset images are decoded
 * right away, or in the background when a listener waits for them. The renderer pumps route() at the start of
 * every frame on the GL thread, which uploads finished decodes and tells their listeners.
 */
public class EventRouter {
	private final RenderContext context;
	private final HashMap<String, ImageData> cache = new HashMap<>();
	private final ConcurrentLinkedQueue<Decoded> decoded = new ConcurrentLinkedQueue<>();
	private ExecutorService decoder;

	public EventRouter(RenderContext context) {
		this.context = context;
	}

	/** The cache key of a name; load(path, .., maxSize) registers under keyOf(path + "_" + maxSize + "_"). */
	public static String keyOf(String name) {
		return Integer.toHexString(name.hashCode()) + Integer.toHexString(name.length());
	}

	public synchronized ImageData find(String key) {
		return cache.get(key);
	}

	synchronized void add(ImageData d) {
		if (d.key != null) {
			d.owner = this;
			cache.put(d.key, d);
		}
	}

	synchronized void remove(ImageData d) {
		if (d.key != null && cache.get(d.key) == d) {
			cache.remove(d.key);
		}
	}

	private synchronized ImageData hit(String key) {
		ImageData d = cache.get(key);
		if (d != null) {
			d.retain();
		}
		return d;
	}

	public ImageData load(String path, boolean cached, ImageLoadListener l) {
		return load(path, cached, l, 0, 0);
	}

	/**
	 * Loads an image file (absolute path) or asset (relative path), rotated by orientation degrees and scaled to fit
	 * maxSize (0 or less: full size). Never null; isLoaded() is false when the source can't be read. With a listener
	 * the pixels are decoded in the background and the listener is told on the GL thread.
	 */
	public ImageData load(String path, boolean cached, ImageLoadListener l, int orientation, int maxSize) {
		String key = keyOf(path + "_" + maxSize + "_");
		ImageData d = hit(key);
		if (d != null) {
			return d;
		}
		final FileImageData f = new FileImageData(context, key, path, 0, orientation, maxSize);
		if (!f.measure()) {
			return f;
		}
		if (cached) {
			add(f);
		}
		if (l == null) {
			f.setBitmap(f.decode());
		} else {
			f.decoding = true;
			final ImageLoadListener listener = l;
			decoder().execute(new Runnable() {
				@Override
				public void run() {
					decoded.add(new Decoded(f, f.decode(), listener));
				}
			});
		}
		return f;
	}

	/** Loads a raw resource image, decoded right away. */
	public ImageData load(int rawResId) {
		String key = keyOf("raw_" + rawResId);
		ImageData d = hit(key);
		if (d == null) {
			FileImageData f = new FileImageData(context, key, null, rawResId, 0, 0);
			if (f.measure()) {
				f.setBitmap(f.decode());
				add(f);
			}
			d = f;
		}
		return d;
	}

	/** A texture made from a bitmap, registered under key (a new one replaces the old one). */
	public ImageData load(Bitmap bitmap, String key) {
		ImageData d = new BitmapTexture(context, key, bitmap);
		add(d);
		return d;
	}

	/** An empty texture of the given size to render into (a FrameBuffer); the one under key is reused if it fits. */
	public ImageData createTexture(int w, int h, String key) {
		ImageData d = hit(key);
		if (d instanceof FrameBuffer && d.width == w && d.height == h) {
			return d;
		}
		if (d != null) {
			d.release();
		}
		d = new FrameBuffer(context, key, w, h);
		add(d);
		return d;
	}

	/** Releases one reference; false when there was nothing to release. */
	public boolean release(ImageData d) {
		if (d == null) {
			return false;
		}
		d.release();
		return true;
	}

	/**
	 * GL thread, once a frame: uploads the images decoded since the last frame and tells their listeners. A given
	 * image is made ready to draw now. True when anything was done.
	 */
	public boolean route(ImageData d) {
		boolean done = false;
		Decoded r;
		while ((r = decoded.poll()) != null) {
			r.image.decoding = false;
			r.image.setBitmap(r.bitmap);
			r.image.bind(0);
			if (r.bitmap != null) {
				r.listener.onBitmapLoaded(r.bitmap);
			}
			done = true;
		}
		return (d != null && d.bind(0)) || done;
	}

	/** The GL context is gone (pause): every texture is uploaded again on its next bind. */
	public void reset() {
		ArrayList<ImageData> all;
		synchronized (this) {
			all = new ArrayList<>(cache.values());
		}
		for (ImageData d : all) {
			d.invalidate();
		}
	}

	private synchronized ExecutorService decoder() {
		if (decoder == null) {
			decoder = Executors.newSingleThreadExecutor(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "ImageDecoder");
					t.setDaemon(true);
					return t;
				}
			});
		}
		return decoder;
	}

	private static final class Decoded {
		final FileImageData image;
		final Bitmap bitmap;
		final ImageLoadListener listener;

		Decoded(FileImageData image, Bitmap bitmap, ImageLoadListener listener) {
			this.image = image;
			this.bitmap = bitmap;
			this.listener = listener;
		}
	}
}
