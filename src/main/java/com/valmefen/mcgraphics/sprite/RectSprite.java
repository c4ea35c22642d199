package com.valmefen.mcgraphics.sprite;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.shader.ShaderManager;

/** Untextured rectangles in the current colour, filled or outlined. */
public class RectSprite extends Sprite {

	public RectSprite(RenderContext context) {
		super(context);
		width = height = 1;
		vertexCount = 4;
		vertexBuffer = allocate(8);
		updateVertexBuffer();
		setProgram(ShaderManager.ProgramType.Color);
	}

	/** Fills the rectangle with its top-left corner at (x, y). */
	public void draw(float x, float y, float w, float h) {
		drawScaled(x, y, w, h);
	}

	/** The outline of the rectangle at (x, y), w x h, weight thick on its inside. */
	public void drawStroke(float x, float y, float w, float h, float weight) {
		float t = Math.min(weight, Math.min(Math.abs(w), Math.abs(h)) / 2f);
		draw(x, y, w, t);
		draw(x, y + h - t, w, t);
		draw(x, y + t, t, h - 2 * t);
		draw(x + w - t, y + t, t, h - 2 * t);
	}
}
