package com.valmefen.mcgraphics.texture;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.valmefen.mcgraphics.RenderContext;

import java.nio.ByteBuffer;

/**
 * A texture that is drawn into through a framebuffer object. While it is the render target, the viewport is the
 * texture and the view matrix maps texture pixels with the origin top-left and y down. It also carries the two
 * planes of an NV21 camera frame (Y on texture unit 0, interleaved VU on unit 1) for the camera preview program.
 */
public class RenderTexture extends Texture {
	protected int frameBufferId;
	private int yTextureId, uvTextureId;
	private int yuvWidth, yuvHeight;
	private boolean targeted;
	private final int[] savedFrameBuffer = new int[1];
	private final int[] savedViewport = new int[4];
	private final float[] savedMatrix = new float[16];
	private final float[] projection = new float[16];

	public RenderTexture(RenderContext context, String key, int width, int height) {
		super(context, key);
		this.width = width;
		this.height = height;
		loaded = true;
	}

	/** GL thread: creates the empty texture and its framebuffer. */
	@Override
	protected boolean upload() {
		if (textureId == 0) {
			textureId = createTextureName();
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA,
					GLES20.GL_UNSIGNED_BYTE, null);
			frameBufferId = 0;
		}
		if (frameBufferId == 0) {
			int[] ids = new int[1];
			GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, savedFrameBuffer, 0);
			GLES20.glGenFramebuffers(1, ids, 0);
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, ids[0]);
			GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
					textureId, 0);
			int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, savedFrameBuffer[0]);
			if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
				GLES20.glDeleteFramebuffers(1, ids, 0);
				return false;
			}
			frameBufferId = ids[0];
		}
		dirty = false;
		return true;
	}

	/**
	 * GL thread. on: draws go into this texture until the matching off call, which brings back the previous
	 * framebuffer, viewport and view matrix. The caller clears. False when the framebuffer can't be made.
	 */
	public boolean setRenderTarget(RenderContext c, boolean on) {
		if (on) {
			if ((textureId == 0 || frameBufferId == 0) && !upload()) {
				return false;
			}
			GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, savedFrameBuffer, 0);
			GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, savedViewport, 0);
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
			GLES20.glViewport(0, 0, width, height);
			float[] m = c.getViewMatrix();
			if (m != null) {
				System.arraycopy(m, 0, savedMatrix, 0, 16);
			}
			project();
			c.setViewMatrix(projection);
			targeted = true;
		} else if (targeted) {
			targeted = false;
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, savedFrameBuffer[0]);
			GLES20.glViewport(savedViewport[0], savedViewport[1], savedViewport[2], savedViewport[3]);
			c.setViewMatrix(savedMatrix);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * The renderer's projection for this size: a 40 degree perspective that shows the plane z = 0 pixel for pixel,
	 * origin top-left and y down, so z still gives depth.
	 */
	private void project() {
		float[] frustum = new float[16], eye = new float[16];
		float top = 10f * (float) Math.tan(Math.toRadians(20)), aspect = (float) width / height;
		Matrix.frustumM(frustum, 0, -aspect * top, aspect * top, -top, top, 10f, 10000000f);
		Matrix.setLookAtM(eye, 0, 0, 0, (float) (height / 2f / Math.tan(Math.toRadians(20))), 0, 0, 0, 0, 1, 0);
		Matrix.multiplyMM(projection, 0, frustum, 0, eye, 0);
		Matrix.translateM(projection, 0, -width / 2f, height / 2f, 0);
		Matrix.scaleM(projection, 0, 1, -1, 1);
	}

	/** GL thread: uploads an NV21 frame, Y (w x h) to unit 0 and VU (w/2 x h/2 pairs) to unit 1. */
	public void updateYuv(int w, int h, ByteBuffer y, ByteBuffer uv) {
		boolean resize = yTextureId == 0 || w != yuvWidth || h != yuvHeight;
		if (yTextureId == 0) {
			yTextureId = createTextureName();
			uvTextureId = createTextureName();
		}
		yuvWidth = w;
		yuvHeight = h;
		GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, uvTextureId);
		if (resize) {
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE_ALPHA, w / 2, h / 2, 0,
					GLES20.GL_LUMINANCE_ALPHA, GLES20.GL_UNSIGNED_BYTE, uv);
		} else {
			GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, w / 2, h / 2, GLES20.GL_LUMINANCE_ALPHA,
					GLES20.GL_UNSIGNED_BYTE, uv);
		}
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, yTextureId);
		if (resize) {
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0, GLES20.GL_LUMINANCE,
					GLES20.GL_UNSIGNED_BYTE, y);
		} else {
			GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, w, h, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE,
					y);
		}
	}

	@Override
	protected void invalidate() {
		super.invalidate();
		frameBufferId = yTextureId = uvTextureId = 0;
	}

	@Override
	protected void free() {
		final int[] fbo = { frameBufferId };
		final int[] planes = { yTextureId, uvTextureId };
		frameBufferId = yTextureId = uvTextureId = 0;
		super.free();
		if (fbo[0] != 0 || planes[0] != 0) {
			Runnable delete = new Runnable() {
				@Override
				public void run() {
					GLES20.glDeleteFramebuffers(1, fbo, 0);
					GLES20.glDeleteTextures(2, planes, 0);
				}
			};
			if (context.isRenderThread()) {
				delete.run();
			} else {
				context.postToGl(delete);
			}
		}
	}
}
