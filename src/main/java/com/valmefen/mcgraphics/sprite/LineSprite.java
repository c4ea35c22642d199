package com.valmefen.mcgraphics.sprite;

import android.opengl.GLES20;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.shader.ShaderManager;

/** A GL line in the current colour; its width is the GL line width the caller set. */
public class LineSprite extends Sprite {

	public LineSprite(RenderContext context) {
		super(context);
		drawMode = GLES20.GL_LINES;
		vertexCount = 2;
		vertexBuffer = allocate(4);
		setProgram(ShaderManager.ProgramType.Color);
	}

	public void draw(float x1, float y1, float x2, float y2) {
		put(vertexBuffer, x1, y1, x2, y2);
		draw(0, 0);
	}
}
