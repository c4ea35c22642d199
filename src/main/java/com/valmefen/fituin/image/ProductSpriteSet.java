package com.valmefen.fituin.image;

import android.graphics.Bitmap;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.image.EventRouter;
import com.valmefen.mcgraphics.image.ImageData;
import com.valmefen.mcgraphics.image.ImageLoadListener;
import com.valmefen.mcgraphics.sprite.Sprite;
import com.valmefen.mcgraphics.view.SpriteNode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * The images of one product: a main sprite and numbered extra sprites (the try-on images). Source
 * type 0 clears a slot, 1 loads the local file src, 2 the remote URL src through the cache file
 * localPath (downloaded first when missing). Files are decoded off the GL thread; the sprite is
 * made on the GL thread and handed to onSpriteLoaded (main) or put in its extra slot.
 */
public class ProductSpriteSet extends SpriteNode {
	private final Slot main = new Slot(-1);
	private final ArrayList<Slot> extras = new ArrayList<Slot>();
	private Sprite sprite;

	public ProductSpriteSet(RenderContext context) {
		super(context);
	}

	public void loadImage(int type, String src, boolean remote, String localPath, int width, int height, int flags) {
		main.load(type, src, remote, localPath);
		if (type == 0 && sprite != null) {
			sprite.release();
			sprite = null;
		}
	}

	public void setExtraImage(int index, int type, String src, boolean remote, String localPath, int width,
			int height, int flags) {
		while (extras.size() <= index) {
			extras.add(new Slot(extras.size()));
		}
		extras.get(index).load(type, src, remote, localPath);
	}

	public void clearExtraImages() {
		for (Slot slot : extras) {
			slot.load(0, null, false, null);
		}
		extras.clear();
	}

	public Sprite getSprite() {
		return sprite;
	}

	public void setSprite(Sprite sprite) {
		this.sprite = sprite;
	}

	/**
	 * The extra sprite of the slot, null until it is loaded.
	 */
	public Sprite getSprite(int index) {
		return index < extras.size() ? extras.get(index).sprite : null;
	}

	/**
	 * The number of extra slots set.
	 */
	public int getCount() {
		return extras.size();
	}

	/**
	 * The main sprite arrived; it replaces and releases the one held.
	 */
	public void onSpriteLoaded(Sprite s) {
		Sprite old = sprite;
		setSprite(s);
		if (old != null && old != s) {
			old.release();
		}
	}

	@Override
	public void destroy() {
		super.destroy();
		loadImage(0, null, false, null, 0, 0, 0);
		clearExtraImages();
	}

	private final class Slot {
		final int index;
		Object request;
		Sprite sprite;

		Slot(int index) {
			this.index = index;
		}

		void load(int type, final String src, boolean remote, final String localPath) {
			final Object token = new Object();
			request = token;
			if (sprite != null) {
				sprite.release();
				sprite = null;
			}
			if (type == 0 || src == null) {
				return;
			}
			if (type == 1 || (localPath != null && new File(localPath).exists())) {
				decode(type == 1 ? src : localPath, token);
				return;
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						File file = localPath != null ? new File(localPath)
								: File.createTempFile("img", null, getContext().getCacheDir());
						HttpURLConnection c = (HttpURLConnection) new URL(src).openConnection();
						InputStream in = c.getInputStream();
						OutputStream out = new FileOutputStream(file);
						byte[] buffer = new byte[8192];
						int n;
						while ((n = in.read(buffer)) > 0) {
							out.write(buffer, 0, n);
						}
						out.close();
						in.close();
						final String path = file.getAbsolutePath();
						// Loaded on the GL thread, which delivers the decode only on a later frame.
						getRenderContext().postToGl(new Runnable() {
							@Override
							public void run() {
								decode(path, token);
							}
						});
					} catch (Exception e) {
						// Nothing is shown for an image that can't be fetched.
					}
				}
			}).start();
		}

		private void decode(String path, final Object token) {
			final ImageData[] data = new ImageData[1];
			final ImageLoadListener listener = new ImageLoadListener() {
				@Override
				public void onBitmapLoaded(Bitmap bitmap) {
					if (request != token) {
						data[0].release();
						return;
					}
					Sprite s = new Sprite(getRenderContext(), data[0], data[0].getWidth() / 2f, data[0].getHeight() / 2f);
					if (index < 0) {
						onSpriteLoaded(s);
					} else {
						sprite = s;
					}
				}
			};
			EventRouter router = getRenderContext().getEventRouter();
			data[0] = router.load(path, false, listener);
			if (router.find(EventRouter.keyOf(path + "_0_")) == data[0]) {
				// An image another node keeps cached: no decode follows, it is ready as it is.
				getRenderContext().postToGl(new Runnable() {
					@Override
					public void run() {
						listener.onBitmapLoaded(null);
					}
				});
			}
		}
	}
}
