package com.valmefen.mcgraphics.shader;

import android.opengl.GLES20;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.image.ImageData;

import java.nio.FloatBuffer;

/**
 * The textured-quad program: the texel tinted by the current (premultiplied) colour. Subclasses give another
 * fragment shader and set their own uniforms in onPrepare.
 */
public class SpriteProgram extends ShaderProgram {
	static final String VERTEX =
			"uniform mat4 u_mvp;\n"
			+ "attribute vec2 a_position;\n"
			+ "attribute vec2 a_texCoord;\n"
			+ "varying vec2 v_texCoord;\n"
			+ "varying vec2 v_position;\n"
			+ "void main() {\n"
			+ "  v_texCoord = a_texCoord;\n"
			+ "  v_position = a_position;\n"
			+ "  gl_Position = u_mvp * vec4(a_position, 0.0, 1.0);\n"
			+ "}\n";
	static final String FRAGMENT =
			"precision mediump float;\n"
			+ "uniform sampler2D u_texture;\n"
			+ "uniform vec4 u_color;\n"
			+ "varying vec2 v_texCoord;\n"
			+ "void main() {\n"
			+ "  gl_FragColor = texture2D(u_texture, v_texCoord) * u_color;\n"
			+ "}\n";

	private int mvpLocation, colorLocation, textureLocation, positionLocation, texCoordLocation;

	SpriteProgram(ShaderManager manager, RenderContext context, ShaderManager.ProgramType type, String fragment) {
		super(manager, context, type, VERTEX, fragment);
	}

	@Override
	protected void onLinked() {
		mvpLocation = uniform("u_mvp");
		colorLocation = uniform("u_color");
		textureLocation = uniform("u_texture");
		positionLocation = attribute("a_position");
		texCoordLocation = attribute("a_texCoord");
	}

	/**
	 * Binds the texture (uploading it if needed) and sets the matrix, colour and vertex arrays; the caller then
	 * draws. False when the texture is not ready.
	 */
	public boolean prepare(ImageData texture, float[] mvp, FloatBuffer positions, FloatBuffer texCoords) {
		if (texture == null || !texture.bind(0)) {
			return false;
		}
		GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvp, 0);
		GLES20.glUniform4fv(colorLocation, 1, context.getColor(), 0);
		GLES20.glUniform1i(textureLocation, 0);
		setAttribute(positionLocation, 2, positions);
		setAttribute(texCoordLocation, 2, texCoords);
		onPrepare(texture, texCoords);
		return true;
	}

	/** Sets the subclass's own uniforms. */
	protected void onPrepare(ImageData texture, FloatBuffer texCoords) {
	}
}
