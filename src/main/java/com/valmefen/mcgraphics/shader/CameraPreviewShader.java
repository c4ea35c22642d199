package com.valmefen.mcgraphics.shader;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.valmefen.mcgraphics.RenderContext;

import java.nio.FloatBuffer;

/**
 * Converts an NV21 camera frame to RGB: Y from texture unit 0 (luminance) and VU from unit 1 (luminance-alpha),
 * as RenderTexture.updateYuv leaves them bound.
 */
public class CameraPreviewShader extends ShaderProgram {
	private static final String FRAGMENT =
			"precision mediump float;\n"
			+ "uniform sampler2D u_yTexture;\n"
			+ "uniform sampler2D u_uvTexture;\n"
			+ "varying vec2 v_texCoord;\n"
			+ "void main() {\n"
			+ "  float y = texture2D(u_yTexture, v_texCoord).r;\n"
			+ "  vec4 vu = texture2D(u_uvTexture, v_texCoord);\n"
			+ "  float v = vu.r - 0.5;\n"
			+ "  float u = vu.a - 0.5;\n"
			+ "  gl_FragColor = vec4(clamp(vec3(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u), 0.0, 1.0), 1.0);\n"
			+ "}\n";

	private int mvpLocation, yLocation, uvLocation, positionLocation, texCoordLocation;
	private final float[] mvp = new float[16];

	CameraPreviewShader(ShaderManager manager, RenderContext context) {
		super(manager, context, ShaderManager.ProgramType.CameraPreview, SpriteProgram.VERTEX, FRAGMENT);
	}

	@Override
	protected void onLinked() {
		mvpLocation = uniform("u_mvp");
		yLocation = uniform("u_yTexture");
		uvLocation = uniform("u_uvTexture");
		positionLocation = attribute("a_position");
		texCoordLocation = attribute("a_texCoord");
	}

	/** The model matrix goes after the current view matrix; the caller then draws the strip. */
	public void setAttributes(float[] model, FloatBuffer positions, FloatBuffer texCoords) {
		Matrix.multiplyMM(mvp, 0, manager.getMatrix(), 0, model, 0);
		GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvp, 0);
		GLES20.glUniform1i(yLocation, 0);
		GLES20.glUniform1i(uvLocation, 1);
		setAttribute(positionLocation, 2, positions);
		setAttribute(texCoordLocation, 2, texCoords);
	}
}
