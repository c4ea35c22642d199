package com.valmefen.mcgraphics.sprite;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.image.ImageData;
import com.valmefen.mcgraphics.shader.ColorProgram;
import com.valmefen.mcgraphics.shader.ShaderManager;
import com.valmefen.mcgraphics.shader.ShaderProgram;
import com.valmefen.mcgraphics.shader.SpriteProgram;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A textured quad, or a part of an image, with a pivot. draw(x, y) puts the pivot at (x, y) in the current view
 * matrix; the quad spans (-offsetX, -offsetY) to (width - offsetX, height - offsetY) as a triangle strip TL, TR,
 * BL, BR. Every draw is tinted by the render context's colour. Constructors make no GL calls and hold no new
 * reference on the image; release() gives one reference back.
 */
public class Sprite {
	protected RenderContext renderContext;
	protected ImageData image;
	protected float width, height, textureWidth, textureHeight, halfWidth, halfHeight;
	/** The pivot, in pixels from the top-left corner. */
	protected float offsetX, offsetY;
	/** The source rectangle in texture pixels, and a centre (CircleSprite). */
	protected float regionX, regionY, regionWidth, regionHeight, centerX, centerY;
	protected float uOffset, vOffset, uScale = 1, vScale = 1;
	protected int drawMode = GLES20.GL_TRIANGLE_STRIP, vertexCount, pointCount, textureId;
	protected FloatBuffer vertexBuffer, texCoordBuffer;
	protected float[] matrix = new float[16];
	protected float[] mvpMatrix = new float[16];

	private ShaderManager.ProgramType programType = ShaderManager.ProgramType.Sprite;
	/** Horizontal 3-slice: drawn this wide, stretching only between the two fractions of the source. */
	private float sliceWidth, sliceStart, sliceEnd;

	public Sprite(RenderContext context) {
		this.renderContext = context;
	}

	/** The whole image, with the given pivot. */
	public Sprite(RenderContext context, ImageData image, float pivotX, float pivotY) {
		this(context, image.getWidth(), image.getHeight(), pivotX, pivotY, 0, 0, image);
	}

	/** A width x height part of the image from (srcX, srcY), with the given pivot. */
	public Sprite(RenderContext context, float width, float height, float pivotX, float pivotY, float srcX,
			float srcY, ImageData image) {
		this.renderContext = context;
		this.image = image;
		this.width = regionWidth = width;
		this.height = regionHeight = height;
		this.offsetX = pivotX;
		this.offsetY = pivotY;
		this.regionX = srcX;
		this.regionY = srcY;
		if (image != null) {
			textureWidth = image.getWidth();
			textureHeight = image.getHeight();
		}
		vertexCount = 4;
		vertexBuffer = allocate(8);
		texCoordBuffer = allocate(8);
		updateVertexBuffer();
		updateUvBuffer();
	}

	protected static FloatBuffer allocate(int floats) {
		return ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	public void setProgram(ShaderManager.ProgramType type) {
		programType = type;
	}

	/** The sprite's program, made current; null when it is not available. */
	public ShaderProgram getProgram() {
		return renderContext.getShader(programType);
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public float getOffsetX() {
		return offsetX;
	}

	public float getOffsetY() {
		return offsetY;
	}

	public ImageData getImageData() {
		return image;
	}

	/** Draws another image of the same size in the same place. */
	public void setSource(ImageData d) {
		image = d;
		if (d != null) {
			textureWidth = d.getWidth();
			textureHeight = d.getHeight();
		}
		updateUvBuffer();
	}

	/** Draws only that rectangle of the image (texture pixels), keeping the pivot at the same fraction. */
	public void setSourceRect(float x, float y, float w, float h) {
		float fx = width > 0 ? offsetX / width : 0, fy = height > 0 ? offsetY / height : 0;
		regionX = x;
		regionY = y;
		width = regionWidth = w;
		height = regionHeight = h;
		offsetX = w * fx;
		offsetY = h * fy;
		updateVertexBuffer();
		updateUvBuffer();
	}

	/** Shows the quad at w x h with the pivot at the given fractions; the source stays. */
	public void setFrame(float w, float h, float pivotFractionX, float pivotFractionY) {
		width = w;
		height = h;
		offsetX = w * pivotFractionX;
		offsetY = h * pivotFractionY;
		updateVertexBuffer();
	}

	/**
	 * Draws the sprite targetWidth wide from now on; only the part of the source between capStart and capEnd
	 * (fractions of its width) is stretched, the caps keep their size. The pivot keeps its fraction.
	 */
	public void setThreeSlice(float targetWidth, float capStart, float capEnd) {
		offsetX = width > 0 ? offsetX / width * targetWidth : 0;
		width = sliceWidth = targetWidth;
		sliceStart = capStart;
		sliceEnd = capEnd;
		vertexCount = 8;
		vertexBuffer = allocate(16);
		texCoordBuffer = allocate(16);
		updateVertexBuffer();
		updateUvBuffer();
	}

	protected void updateVertexBuffer() {
		halfWidth = width / 2f;
		halfHeight = height / 2f;
		float l = -offsetX, t = -offsetY, b = height - offsetY;
		if (sliceWidth > 0) {
			float x1 = l + regionWidth * sliceStart, x2 = l + width - regionWidth * (1 - sliceEnd);
			put(vertexBuffer, l, t, l, b, x1, t, x1, b, x2, t, x2, b, l + width, t, l + width, b);
		} else {
			put(vertexBuffer, l, t, l + width, t, l, b, l + width, b);
		}
	}

	protected void updateUvBuffer() {
		float tw = textureWidth > 0 ? textureWidth : 1, th = textureHeight > 0 ? textureHeight : 1;
		float u0 = regionX / tw, v0 = regionY / th;
		float u1 = (regionX + regionWidth) / tw, v1 = (regionY + regionHeight) / th;
		if (sliceWidth > 0) {
			float s1 = u0 + (u1 - u0) * sliceStart, s2 = u0 + (u1 - u0) * sliceEnd;
			put(texCoordBuffer, u0, v0, u0, v1, s1, v0, s1, v1, s2, v0, s2, v1, u1, v0, u1, v1);
		} else {
			put(texCoordBuffer, u0, v0, u1, v0, u0, v1, u1, v1);
		}
	}

	protected static void put(FloatBuffer buffer, float... values) {
		buffer.position(0);
		buffer.put(values);
		buffer.position(0);
	}

	public void draw(float x, float y) {
		drawTransformed(x, y, 1, 1, 0);
	}

	public void drawScaled(float x, float y, float scale) {
		drawTransformed(x, y, scale, scale, 0);
	}

	public void drawScaled(float x, float y, float scaleX, float scaleY) {
		drawTransformed(x, y, scaleX, scaleY, 0);
	}

	public void drawRotated(float x, float y, float degrees) {
		drawTransformed(x, y, 1, 1, degrees);
	}

	public void drawRotated(float x, float y, float scale, float degrees) {
		drawTransformed(x, y, scale, scale, degrees);
	}

	/** Pivot at (x, y), turned by degrees (clockwise on screen), then scaled. */
	public void drawTransformed(float x, float y, float scaleX, float scaleY, float degrees) {
		float[] m = renderContext.getViewMatrix();
		if (m == null) {
			return;
		}
		renderContext.pushMatrix();
		Matrix.translateM(m, 0, x, y, 0);
		if (degrees != 0) {
			Matrix.rotateM(m, 0, degrees, 0, 0, 1);
		}
		Matrix.scaleM(m, 0, scaleX, scaleY, 1);
		renderContext.applyMatrix();
		System.arraycopy(m, 0, mvpMatrix, 0, 16);
		onDraw(mvpMatrix);
		renderContext.popMatrix();
	}

	/** Draws with the matrix built by the public draw methods: textured, or in plain colour with a colour program. */
	protected void onDraw(float[] mvp) {
		ShaderProgram p = getProgram();
		if (vertexBuffer == null) {
			return;
		}
		if (p instanceof SpriteProgram) {
			if (image != null && ((SpriteProgram) p).prepare(image, mvp, vertexBuffer, texCoordBuffer)) {
				GLES20.glDrawArrays(drawMode, 0, vertexCount);
			}
		} else if (p instanceof ColorProgram) {
			((ColorProgram) p).prepare(mvp, vertexBuffer);
			GLES20.glDrawArrays(drawMode, 0, vertexCount);
		}
	}

	/** Gives back the sprite's reference on its image. */
	public void release() {
		if (image != null) {
			image.release();
		}
	}
}
