/*
 * Draws untextured geometry in one uniform colour. The vertex shader copies each local position
 * into v_position, so a fragment shader that replaces FRAGMENT can shape pixels by local
 * coordinates. After ShaderManager.load builds the program, onLinked caches the locations; a
 * caller then binds, calls prepare and issues its own draw.
 */
package com.valmefen.mcgraphics.shader;

import android.opengl.GLES20;

import com.valmefen.mcgraphics.RenderContext;

import java.nio.FloatBuffer;

/** Untextured shapes in the current colour. */
public class ColorProgram extends ShaderProgram {
	private static final String VERTEX =
			"uniform mat4 u_mvp;\n"
			+ "attribute vec2 a_position;\n"
			+ "varying vec2 v_position;\n"
			+ "void main() {\n"
			+ "  v_position = a_position;\n"
			+ "  gl_Position = u_mvp * vec4(a_position, 0.0, 1.0);\n"
			+ "}\n";
	static final String FRAGMENT =
			"precision mediump float;\n"
			+ "uniform vec4 u_color;\n"
			+ "void main() {\n"
			+ "  gl_FragColor = u_color;\n"
			+ "}\n";

	private int mvpLocation, colorLocation, positionLocation;

	/**
	 * Subclasses pass their own fragment shader here and keep the shared vertex shader.
	 */
	ColorProgram(ShaderManager manager, RenderContext context, ShaderManager.ProgramType type, String fragment) {
		super(manager, context, type, VERTEX, fragment);
	}

	@Override
	protected void onLinked() {
		mvpLocation = uniform("u_mvp");
		colorLocation = uniform("u_color");
		positionLocation = attribute("a_position");
	}

	/** Sets the matrix, colour and positions (2 floats a vertex); the caller then draws. */
	public void prepare(float[] mvp, FloatBuffer positions) {
		// glUniform calls reach only the program in use, so bind() must come before prepare.
		GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvp, 0);
		// The colour is read from the context on each call, so a change since the last draw takes
		// effect.
		GLES20.glUniform4fv(colorLocation, 1, context.getColor(), 0);
		setAttribute(positionLocation, 2, positions);
	}
}
