package com.valmefen.mcgraphics.image;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.texture.Texture;

/**
 * An image the sprites draw: its loaded and original sizes, its GL texture, a reference count and a lock.
 * The texture is created lazily by bind() on the GL thread from the pixels in {@link #bitmap}; every concrete
 * image is a {@link Texture}.
 */
public abstract class ImageData {
	protected final RenderContext context;
	protected final String key;
	/** Loaded (possibly downscaled) size, and the size of the original image. */
	protected int width, height, sourceWidth, sourceHeight;
	/** GL texture name, 0 until uploaded (and again after the GL context is lost). */
	protected int textureId;
	/** The pixels changed since the last upload. */
	protected boolean dirty;
	/** Pixels waiting for upload on the GL thread, or kept so the texture can be uploaded again. */
	protected volatile Bitmap bitmap;
	protected boolean loaded;
	/** The cache that holds this image, if any. */
	EventRouter owner;
	private int refCount = 1;
	private boolean locked;

	protected ImageData(RenderContext context, String key) {
		this.context = context;
		this.key = key;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getSourceWidth() {
		return sourceWidth > 0 ? sourceWidth : width;
	}

	public int getSourceHeight() {
		return sourceHeight > 0 ? sourceHeight : height;
	}

	/** Width of the drawn content; text textures report their measured text width. */
	public float getContentWidth() {
		return width;
	}

	public boolean isLoaded() {
		return loaded;
	}

	/** A locked image is not freed when its last reference is released. */
	public void setLocked(boolean locked) {
		this.locked = locked;
		if (!locked && refCount <= 0) {
			free();
		}
	}

	public synchronized void retain() {
		refCount++;
	}

	public void release() {
		synchronized (this) {
			if (refCount <= 0 || --refCount > 0 || locked) {
				return;
			}
		}
		free();
	}

	/** Makes a released image usable again: one reference, back in its cache, pixels restored on the next bind. */
	public void load() {
		synchronized (this) {
			if (refCount <= 0) {
				refCount = 1;
			}
		}
		if (owner != null) {
			owner.add(this);
		}
	}

	public Texture getTexture() {
		return (Texture) this;
	}

	/** GL thread: uploads the texture when needed and binds it to the texture unit. False when nothing is ready. */
	public boolean bind(int unit) {
		if ((textureId == 0 || dirty) && !upload() && textureId == 0) {
			return false;
		}
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		return true;
	}

	/** Sets the pixels to upload on the next bind (any thread); the sizes follow the bitmap. */
	protected void setBitmap(Bitmap b) {
		if (b != null) {
			width = b.getWidth();
			height = b.getHeight();
			loaded = true;
		}
		bitmap = b;
		dirty = true;
	}

	/** Re-creates the dropped pixels (after free or a lost context) when bind finds none. */
	protected void restore() {
	}

	/** GL thread: creates the texture name if needed and uploads {@link #bitmap}. */
	protected boolean upload() {
		if (bitmap == null) {
			restore();
		}
		Bitmap b = bitmap;
		if (b == null || b.isRecycled()) {
			return false;
		}
		if (textureId == 0) {
			textureId = createTextureName();
		} else {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		}
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, b, 0);
		dirty = false;
		return true;
	}

	/** GL thread: a new texture name with linear filtering and clamped edges. */
	protected static int createTextureName() {
		int[] ids = new int[1];
		GLES20.glGenTextures(1, ids, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		return ids[0];
	}

	/** The GL context is gone: forget the texture name without deleting it. */
	protected void invalidate() {
		textureId = 0;
	}

	/** Drops the texture (deleted on the GL thread) and takes the image out of its cache. */
	protected void free() {
		final int id = textureId;
		textureId = 0;
		if (id != 0) {
			Runnable delete = new Runnable() {
				@Override
				public void run() {
					GLES20.glDeleteTextures(1, new int[] { id }, 0);
				}
			};
			if (context.isRenderThread()) {
				delete.run();
			} else {
				context.postToGl(delete);
			}
		}
		if (owner != null) {
			owner.remove(this);
		}
	}
}
