/*
 * Draws a sprite and adds a blue glow along its picture edges within a horizontal band. The
 * fragment shader takes a Sobel gradient of luminance from the 3x3 texels around each pixel. It
 * fades the band out with distance from glowY and scales the glow by gradient strength and texel
 * alpha. The glowY overload of prepare stores its value, and the inherited prepare then calls
 * onPrepare to upload it with the texel step.
 */
package com.valmefen.mcgraphics.shader;

import android.opengl.GLES20;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.image.ImageData;

import java.nio.FloatBuffer;

/**
 * SpriteProgram that adds a blue glow along the edges of the picture (a Sobel measure) inside a band around the
 * horizontal line glowY, in sprite-local pixels.
 */
public class EdgeGlowShader extends SpriteProgram {
	/**
	 * Distance over which the band fades: at glowY it is full, 20 pixels away it is smoothstep(0,
	 * 40, 20) = 0.5, and from 40 pixels on it is zero.
	 */
	private static final float BAND = 40f;
	private static final String FRAGMENT =
			"precision mediump float;\n"
			+ "uniform sampler2D u_texture;\n"
			+ "uniform vec4 u_color;\n"
			+ "uniform vec2 u_texel;\n"
			+ "uniform vec2 u_glow;\n"
			+ "varying vec2 v_texCoord;\n"
			+ "varying vec2 v_position;\n"
			+ "float lum(float x, float y) {\n"
			+ "  return dot(texture2D(u_texture, v_texCoord + vec2(x, y) * u_texel).rgb, vec3(0.299, 0.587, 0.114));\n"
			+ "}\n"
			+ "void main() {\n"
			+ "  float gx = lum(1.0, -1.0) + 2.0 * lum(1.0, 0.0) + lum(1.0, 1.0)"
			+ " - lum(-1.0, -1.0) - 2.0 * lum(-1.0, 0.0) - lum(-1.0, 1.0);\n"
			+ "  float gy = lum(-1.0, 1.0) + 2.0 * lum(0.0, 1.0) + lum(1.0, 1.0)"
			+ " - lum(-1.0, -1.0) - 2.0 * lum(0.0, -1.0) - lum(1.0, -1.0);\n"
			+ "  float band = 1.0 - smoothstep(0.0, u_glow.y, abs(v_position.y - u_glow.x));\n"
			+ "  vec4 c = texture2D(u_texture, v_texCoord);\n"
			+ "  float glow = clamp(length(vec2(gx, gy)) * 2.0, 0.0, 1.0) * band * c.a;\n"
			+ "  gl_FragColor = (c + vec4(0.3, 0.7, 1.0, 0.0) * glow + vec4(0.1, 0.2, 0.3, 0.0) * band * c.a) * u_color;\n"
			+ "}\n";

	private int texelLocation, glowLocation;
	/**
	 * Kept here because onPrepare, which uploads it, receives no glow argument.
	 */
	private float glowY;

	EdgeGlowShader(ShaderManager manager, RenderContext context) {
		super(manager, context, ShaderManager.ProgramType.EdgeGlow, FRAGMENT);
	}

	@Override
	protected void onLinked() {
		super.onLinked();
		texelLocation = uniform("u_texel");
		glowLocation = uniform("u_glow");
	}

	public boolean prepare(ImageData texture, float[] mvp, FloatBuffer positions, FloatBuffer texCoords,
			float glowY) {
		this.glowY = glowY;
		// When the texture is not ready this returns false before onPrepare runs, so no glow
		// uniforms are set.
		return prepare(texture, mvp, positions, texCoords);
	}

	@Override
	protected void onPrepare(ImageData texture, FloatBuffer texCoords) {
		// One texel step per axis; a 256-wide texture gives 1/256 = 0.00390625. Math.max keeps a
		// zero size from dividing by zero.
		GLES20.glUniform2f(texelLocation, 1f / Math.max(1, texture.getWidth()), 1f / Math.max(1, texture.getHeight()));
		GLES20.glUniform2f(glowLocation, glowY, BAND);
	}
}
