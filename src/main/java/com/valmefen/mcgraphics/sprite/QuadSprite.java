package com.valmefen.mcgraphics.sprite;

import android.opengl.GLES20;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.shader.ShaderManager;

/**
 * An untextured w x h quad with its pivot at a fraction of its size, drawn in the current colour. Made with
 * filled false it is the diagonal of that quad as a line instead.
 */
public class QuadSprite extends Sprite {
	private final boolean filled;

	public QuadSprite(RenderContext context, float width, float height, float pivotFractionX, float pivotFractionY) {
		this(context, width, height, pivotFractionX, pivotFractionY, true);
	}

	public QuadSprite(RenderContext context, float width, float height, float pivotFractionX, float pivotFractionY,
			boolean filled) {
		super(context);
		this.filled = filled;
		this.width = width;
		this.height = height;
		offsetX = width * pivotFractionX;
		offsetY = height * pivotFractionY;
		vertexBuffer = allocate(8);
		if (filled) {
			vertexCount = 4;
			updateVertexBuffer();
		} else {
			drawMode = GLES20.GL_LINES;
			vertexCount = 2;
			put(vertexBuffer, -offsetX, -offsetY, width - offsetX, height - offsetY);
		}
		setProgram(ShaderManager.ProgramType.Color);
	}

	/** Filled: the quad stretched to w x h with its pivot at (x, y). Otherwise a line from (x, y) to (w, h). */
	public void draw(float x, float y, float w, float h) {
		if (filled) {
			drawScaled(x, y, w / width, h / height);
		} else {
			drawScaled(x, y, (w - x) / width, (h - y) / height);
		}
	}
}
