package com.valmefen.mcgraphics.shader;

import com.valmefen.mcgraphics.RenderContext;

/**
 * SpriteProgram whose u coordinate wraps, so a line pattern repeats along a line or arc whatever the texture
 * size.
 */
final class LineProgram extends SpriteProgram {
	private static final String FRAGMENT =
			"precision mediump float;\n"
			+ "uniform sampler2D u_texture;\n"
			+ "uniform vec4 u_color;\n"
			+ "varying vec2 v_texCoord;\n"
			+ "void main() {\n"
			+ "  gl_FragColor = texture2D(u_texture, vec2(fract(v_texCoord.x), v_texCoord.y)) * u_color;\n"
			+ "}\n";

	LineProgram(ShaderManager manager, RenderContext context) {
		super(manager, context, ShaderManager.ProgramType.Line, FRAGMENT);
	}
}
