package com.valmefen.mcgraphics.shader;

import android.opengl.GLES20;

import com.valmefen.mcgraphics.RenderContext;

import java.nio.FloatBuffer;

/**
 * A rounded rectangle centred on the local origin, from its signed distance: filled, or a stroke of the given
 * weight inside its edge. The edges are smoothed over about one pixel.
 */
public class ShapeProgram extends ColorProgram {
	private static final String FRAGMENT =
			"precision mediump float;\n"
			+ "uniform vec4 u_color;\n"
			+ "uniform vec4 u_shape;\n"
			+ "varying vec2 v_position;\n"
			+ "void main() {\n"
			+ "  vec2 q = abs(v_position) - u_shape.xy + u_shape.z;\n"
			+ "  float d = length(max(q, 0.0)) + min(max(q.x, q.y), 0.0) - u_shape.z;\n"
			+ "  float a = 1.0 - smoothstep(-0.5, 0.5, d);\n"
			+ "  if (u_shape.w > 0.0) a *= smoothstep(-0.5, 0.5, d + u_shape.w);\n"
			+ "  gl_FragColor = u_color * a;\n"
			+ "}\n";

	private int shapeLocation;

	ShapeProgram(ShaderManager manager, RenderContext context) {
		super(manager, context, ShaderManager.ProgramType.Shape, FRAGMENT);
	}

	@Override
	protected void onLinked() {
		super.onLinked();
		shapeLocation = uniform("u_shape");
	}

	/** Half extents, corner radius and stroke weight (0 or less fills). */
	public void prepare(float[] mvp, FloatBuffer positions, float halfWidth, float halfHeight, float radius,
			float weight) {
		prepare(mvp, positions);
		GLES20.glUniform4f(shapeLocation, halfWidth, halfHeight, Math.min(radius, Math.min(halfWidth, halfHeight)),
				weight);
	}
}
