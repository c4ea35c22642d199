package com.valmefen.mcgraphics.sprite;

import android.opengl.GLES20;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.shader.ShaderManager;
import com.valmefen.mcgraphics.shader.ShaderProgram;
import com.valmefen.mcgraphics.shader.ShapeProgram;

/** Rounded rectangles (circles when the radius is half the side) in the current colour, with smooth edges. */
public class ShapeSprite extends Sprite {
	private float radius, weight;

	public ShapeSprite(RenderContext context) {
		super(context);
		vertexCount = 4;
		vertexBuffer = allocate(8);
		setProgram(ShaderManager.ProgramType.Shape);
	}

	/** The shape between the edges, with that corner radius: a stroke weight thick inside, or filled if 0. */
	public void draw(float left, float top, float right, float bottom, float weight, float radius) {
		halfWidth = Math.abs(right - left) / 2f;
		halfHeight = Math.abs(bottom - top) / 2f;
		this.radius = radius;
		this.weight = weight;
		float x = halfWidth + 1, y = halfHeight + 1;
		put(vertexBuffer, -x, -y, x, -y, -x, y, x, y);
		draw((left + right) / 2f, (top + bottom) / 2f);
	}

	@Override
	protected void onDraw(float[] mvp) {
		ShaderProgram p = getProgram();
		if (p instanceof ShapeProgram) {
			((ShapeProgram) p).prepare(mvp, vertexBuffer, halfWidth, halfHeight, radius, weight);
			GLES20.glDrawArrays(drawMode, 0, vertexCount);
		}
	}
}
