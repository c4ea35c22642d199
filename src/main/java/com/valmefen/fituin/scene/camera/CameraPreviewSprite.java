/*
 * Turns camera preview frames into a render texture and can optionally smooth them with a
 * bilateral blur. Callers fill arrays from getFrameBuffer and pass them to uploadFrame, which
 * copies the luma plane and the half-size chroma plane into direct buffers and marks a frame
 * ready. On the GL side, draw uploads that frame with updateYuv and renders it as a rotated,
 * mirrored and scaled quad into the texture. It then runs blur passes that bounce between the
 * texture and an offscreen buffer. uploadFrame, draw and reset are synchronized, so the planes
 * cannot be replaced while a draw is using them.
 */
package com.valmefen.fituin.scene.camera;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.shader.BilateralShader;
import com.valmefen.mcgraphics.shader.CameraPreviewShader;
import com.valmefen.mcgraphics.shader.ShaderManager.ProgramType;
import com.valmefen.mcgraphics.sprite.OffscreenBuffer;
import com.valmefen.mcgraphics.sprite.Sprite;
import com.valmefen.mcgraphics.image.ImageData;
import com.valmefen.mcgraphics.texture.RenderTexture;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Handles Preview rendering with OpenGL.
 */
public final class CameraPreviewSprite extends Sprite {
	/**
	 * Number of reusable frame arrays that getFrameBuffer hands out; valid indices are 0 and 1.
	 */
	private static final int FRAME_COUNT = 2;
	/**
	 * Both sigma values are passed to the bilateral shader before every blur run.
	 */
	private static final float DEFAULT_SIGMA_SPATIAL = 3;
	private static final float DEFAULT_SIGMA_RANGE = 6;

	private FloatBuffer vertexBuffer, texCoordBuffer;
	/**
	 * Allocated lazily, one slot at a time, with frameWidth*frameHeight*3/2 bytes per slot.
	 */
	private byte[][] frameBuffers;

	/**
	 * These hold the last uploaded frame and are reused between frames; they are allocated on the
	 * first upload after construction or after reset.
	 */
	private ByteBuffer yPlane, uvPlane;

	/**
	 * Maps frame pixels to sprite width. For 90 and 270 degree rotations, the frame's height is
	 * the side that spans the sprite's width.
	 */
	private float scale = 1.0f;
	private float areaX, areaY, areaWidth, areaHeight;
	private boolean blurFailed = false;

	private boolean frameReady = false;
	/** Blur passes per frame, set by CameraView (0: none). */
	int filterMode;
	/**
	 * Intermediate target for the first half of each blur pass, created at sprite size on the
	 * first blur.
	 */
	private OffscreenBuffer blurSprite;

	private int frameWidth, frameHeight, rotation;
	private boolean mirrorX, mirrorY;
	/**
	 * Becomes true after the first frame is drawn and nothing here sets it back.
	 */
	private boolean drawn = false;

	private CameraPreviewSprite(RenderContext renderContext, ImageData imageData, int frameWidth, int frameHeight, int rotation, boolean mirrorX, boolean mirrorY) {
		super(renderContext, imageData.getWidth(), imageData.getHeight(), imageData.getWidth() / 2, imageData.getHeight() / 2, 0, 0, imageData);
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		this.rotation = rotation;
		this.mirrorX = mirrorX;
		this.mirrorY = mirrorY;

		float w = getWidth();

		float[] vertices = new float[8];
		// The quad is centred on the origin in frame pixels and uses strip order
		// (-,-),(+,-),(-,+),(+,+). Integer division is used, so a 1280x720 frame gives x of ±640
		// and y of ±360.
		vertices[0] = vertices[4] = -frameWidth / 2;
		vertices[2] = vertices[6] = +frameWidth / 2;
		vertices[1] = vertices[3] = -frameHeight / 2;
		vertices[5] = vertices[7] = +frameHeight / 2;

		// Example with a 720-wide sprite and a 1280x720 frame: at 90 degrees the scale is 720/720
		// = 1, and at 0 degrees it is 720/1280 = 0.5625.
		switch (rotation) {
		case 90:
		case 270:
			scale = w / frameHeight;
			break;

		default:
			scale = w / frameWidth;
			break;
		}

		// 4 vertices × 2 floats × 4 bytes = 32 bytes, in a direct native-order buffer that GL can
		// read.
		vertexBuffer = ByteBuffer.allocateDirect(4 * 2 * 4).order(
				ByteOrder.nativeOrder()).asFloatBuffer();
		vertexBuffer.put(vertices);
		vertexBuffer.position(0);

		float[] texcoords = new float[8];
		// Texture corners (0,0),(1,0),(0,1),(1,1), in the same order as the vertices.
		texcoords[0] = texcoords[1] = texcoords[3] = texcoords[4] = 0;
		texcoords[2] = texcoords[5] = texcoords[6] = texcoords[7] = 1;

		texCoordBuffer = ByteBuffer.allocateDirect(4 * 2 * 4).order(
				ByteOrder.nativeOrder()).asFloatBuffer();
		texCoordBuffer.put(texcoords);
		texCoordBuffer.position(0);
	}

	public static CameraPreviewSprite create(RenderContext rc, int w, int h, String id, int frameWidth, int frameHeight, int rotation, boolean mirrorX, boolean mirrorY) {
		return new CameraPreviewSprite(rc, rc.getEventRouter().createTexture(w, h, id), frameWidth, frameHeight, rotation, mirrorX, mirrorY);
	}

	public void setBlurParams(float x, float y, float width, float height) {
		areaX = x;
		areaY = y;
		areaWidth = width;
		areaHeight = height;
	}

	/**
	 * buf must hold at least w*h*3/2 bytes; for 640x480 that is 307200 luma bytes followed by
	 * 153600 chroma bytes. A second upload before draw overwrites the pending frame.
	 */
	public synchronized void uploadFrame(byte[] buf) {
		if (yPlane == null) {
			yPlane = ByteBuffer.allocateDirect(frameWidth * frameHeight).order(ByteOrder.nativeOrder());
		}

		yPlane.put(buf, 0, frameWidth * frameHeight);
		yPlane.position(0);

		if (uvPlane == null) {
			uvPlane = ByteBuffer.allocateDirect(frameWidth * frameHeight / 2).order(ByteOrder.nativeOrder());
		}

		uvPlane.put(buf, frameWidth * frameHeight, frameWidth * frameHeight / 2);
		uvPlane.position(0);

		frameReady = true;
	}

	public boolean isDrawn() {
		return drawn;
	}

	/**
	 * Returns null for an index outside 0..FRAME_COUNT-1. After reset, new arrays are allocated on
	 * the next request.
	 */
	public byte[] getFrameBuffer(int idx) {
		if (frameBuffers == null) {
			frameBuffers = new byte[FRAME_COUNT][];
		}

		byte[] buf = null;
		if (idx >= 0 && idx < FRAME_COUNT) {
			buf = frameBuffers[idx];
			if (buf == null) {
				frameBuffers[idx] = buf = new byte[frameWidth * frameHeight * 3 / 2];
			}
		}
		return buf;
	}

	/**
	 * Throws away any pending frame; the next upload allocates new planes.
	 */
	public synchronized void reset() {
		frameBuffers = null;
		yPlane = null;
		uvPlane = null;
		frameReady = false;
	}

	/**
	 * Does nothing unless a frame was uploaded since the last draw. count is the number of blur
	 * round trips.
	 */
	public synchronized void draw(int count) {
		if (frameReady) {
			// draw texture.
			RenderTexture r = (RenderTexture) getImageData();
			if (r.setRenderTarget(renderContext, true)) {
				// update frame texture.
				r.updateYuv(frameWidth,	frameHeight, yPlane, uvPlane);

				GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

				// The transforms act on a vertex in reverse order: rotate first, then scale (a
				// negative factor mirrors), then move to the sprite centre.
				Matrix.setIdentityM(matrix, 0);

				Matrix.translateM(matrix, 0, getWidth() / 2, getHeight() / 2, 0);
				Matrix.scaleM(matrix, 0, scale	* (mirrorX ? -1 : 1), scale	* (mirrorY ? -1 : 1), 1);
				Matrix.rotateM(matrix, 0, rotation, 0, 0, 1);

				// force select shader.
				CameraPreviewShader sp = (CameraPreviewShader) renderContext.getShader(ProgramType.CameraPreview);
				sp.setAttributes(matrix, vertexBuffer, texCoordBuffer);

				GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

				r.setRenderTarget(renderContext, false);
			}

			// draw blur.
			if (count > 0 && !blurFailed) {
				setProgram(ProgramType.Bilateral);
				BilateralShader sp = (BilateralShader) getProgram();
				if (sp == null) {
					blurFailed = true;
				} else {
					if (blurSprite == null) {
						blurSprite = OffscreenBuffer.create(
								renderContext, (int) getWidth(), (int) getHeight(),
								"PREVIEW_UTIL");
					}

					renderContext.setColor(1, 1, 1, 1);
					sp.setSigmaSpatial(DEFAULT_SIGMA_SPATIAL);
					sp.setSigmaRange(DEFAULT_SIGMA_RANGE);
					sp.setArea(areaX,areaY, areaWidth, areaHeight);

					// Runs count*2 steps. Even steps draw the texture into blurSprite with pass 0,
					// and odd steps draw blurSprite back into the texture with pass 1, so count 2
					// gives four draws.
					for (int i=0; i<count << 1; ++i) {
						if ((i % 2) == 0) {	// render to texture
							if (blurSprite.bind(renderContext, true)) {
								sp.setPass(0); // render surface texture.
								draw(getWidth() / 2, getHeight() / 2);
								blurSprite.bind(renderContext, false);
							}
						} else {	// render to surface.
							r = (RenderTexture) getImageData();
							if (r.setRenderTarget(renderContext, true)) {
								blurSprite.setProgram(ProgramType.Bilateral);
								sp.setPass(1); // render texture.
								blurSprite.draw(0, 0);
								r.setRenderTarget(renderContext, false);
							}
						}
					}
				}
			}

			// Cleared even when the render target could not be set, so each uploaded frame is
			// drawn at most once.
			frameReady = false;
			drawn = true;
		}
	}

	public void setFilterMode(int mode) {
		filterMode = mode;
	}

	/**
	 * True only when a nonzero filter mode is set and the blur has not failed.
	 */
	public boolean isFaceFilterEnabled() {
		return filterMode != 0 && isBlurSupported();
	}

	// check if the bilateral blur is supported.
	public boolean isBlurSupported() {
		return !blurFailed;
	}

	@Override
	public void release() {
		// Frees the blur buffer and drops the frame arrays; the plane buffers are left as they
		// are.
		super.release();

		if (blurSprite != null) {
			blurSprite.release();
			blurSprite = null;
		}

		if (frameBuffers != null) {
			for (int i = 0; i < FRAME_COUNT; ++i) {
				frameBuffers[i] = null;
			}
			frameBuffers = null;
		}
	}
}
