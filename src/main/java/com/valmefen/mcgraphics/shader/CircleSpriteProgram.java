package com.valmefen.mcgraphics.shader;

import android.opengl.GLES20;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.image.ImageData;

import java.nio.FloatBuffer;

/**
 * SpriteProgram with a round mask: the circle inscribed in the drawn quad, found from the quad's texture
 * rectangle (first and last corner of the strip), with a soft edge.
 */
final class CircleSpriteProgram extends SpriteProgram {
	private static final String FRAGMENT =
			"precision mediump float;\n"
			+ "uniform sampler2D u_texture;\n"
			+ "uniform vec4 u_color;\n"
			+ "uniform vec4 u_rect;\n"
			+ "varying vec2 v_texCoord;\n"
			+ "void main() {\n"
			+ "  vec2 p = (v_texCoord - u_rect.xy) / (u_rect.zw - u_rect.xy) * 2.0 - 1.0;\n"
			+ "  float mask = 1.0 - smoothstep(0.97, 1.0, length(p));\n"
			+ "  gl_FragColor = texture2D(u_texture, v_texCoord) * u_color * mask;\n"
			+ "}\n";

	private int rectLocation;

	CircleSpriteProgram(ShaderManager manager, RenderContext context) {
		super(manager, context, ShaderManager.ProgramType.SpriteCircle, FRAGMENT);
	}

	@Override
	protected void onLinked() {
		super.onLinked();
		rectLocation = uniform("u_rect");
	}

	@Override
	protected void onPrepare(ImageData texture, FloatBuffer texCoords) {
		int last = texCoords.limit() - 2;
		GLES20.glUniform4f(rectLocation, texCoords.get(0), texCoords.get(1), texCoords.get(last),
				texCoords.get(last + 1));
	}
}
