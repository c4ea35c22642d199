package com.valmefen.mcgraphics.shader;

import android.opengl.GLES20;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.image.ImageData;

import java.nio.FloatBuffer;

/**
 * Textured 3D mesh with a colour per vertex, drawn with the ShaderManager's current matrix, so a perspective
 * projection gives depth to z.
 */
public class MeshShader extends ShaderProgram {
	private static final String VERTEX =
			"uniform mat4 u_mvp;\n"
			+ "attribute vec3 a_position;\n"
			+ "attribute vec2 a_texCoord;\n"
			+ "attribute vec4 a_color;\n"
			+ "varying vec2 v_texCoord;\n"
			+ "varying vec4 v_color;\n"
			+ "void main() {\n"
			+ "  v_texCoord = a_texCoord;\n"
			+ "  v_color = a_color;\n"
			+ "  gl_Position = u_mvp * vec4(a_position, 1.0);\n"
			+ "}\n";
	private static final String FRAGMENT =
			"precision mediump float;\n"
			+ "uniform sampler2D u_texture;\n"
			+ "uniform vec4 u_color;\n"
			+ "varying vec2 v_texCoord;\n"
			+ "varying vec4 v_color;\n"
			+ "void main() {\n"
			+ "  gl_FragColor = texture2D(u_texture, v_texCoord) * v_color * u_color;\n"
			+ "}\n";

	private int mvpLocation, colorLocation, textureLocation, positionLocation, texCoordLocation, vertexColorLocation;

	MeshShader(ShaderManager manager, RenderContext context) {
		super(manager, context, ShaderManager.ProgramType.Sprite3D, VERTEX, FRAGMENT);
	}

	@Override
	protected void onLinked() {
		mvpLocation = uniform("u_mvp");
		colorLocation = uniform("u_color");
		textureLocation = uniform("u_texture");
		positionLocation = attribute("a_position");
		texCoordLocation = attribute("a_texCoord");
		vertexColorLocation = attribute("a_color");
	}

	/**
	 * Binds the texture to the unit, sets positions (x, y, z), texture coordinates and colours (r, g, b, a a
	 * vertex); the caller then draws. False when the texture is not ready.
	 */
	public boolean drawMesh(ImageData texture, int unit, FloatBuffer positions, FloatBuffer texCoords,
			FloatBuffer colors) {
		if (texture == null || !texture.bind(unit)) {
			return false;
		}
		GLES20.glUniformMatrix4fv(mvpLocation, 1, false, manager.getMatrix(), 0);
		GLES20.glUniform4fv(colorLocation, 1, context.getColor(), 0);
		GLES20.glUniform1i(textureLocation, unit);
		setAttribute(positionLocation, 3, positions);
		setAttribute(texCoordLocation, 2, texCoords);
		setAttribute(vertexColorLocation, 4, colors);
		return true;
	}
}
