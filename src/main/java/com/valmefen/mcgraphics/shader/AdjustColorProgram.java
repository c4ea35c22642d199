/*
 * Un-premultiplies each texel, scales it by brightness, stretches it about mid-grey by contrast,
 * blends it with its luminance by saturation and multiplies by a per-channel balance, then clamps,
 * premultiplies again and tints by the sprite colour. The four settings are kept in fields by the
 * long prepare and sent as uniforms in onPrepare.
 */
package com.valmefen.mcgraphics.shader;

import android.opengl.GLES20;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.image.ImageData;

import java.nio.FloatBuffer;

/**
 * SpriteProgram with brightness, contrast and saturation factors (1 leaves the image as it is) and a white
 * balance in kelvin (5000 leaves it as it is; higher is warmer).
 */
public class AdjustColorProgram extends SpriteProgram {
	private static final String FRAGMENT =
			"precision mediump float;\n"
			+ "uniform sampler2D u_texture;\n"
			+ "uniform vec4 u_color;\n"
			+ "uniform vec3 u_adjust;\n"
			+ "uniform vec3 u_balance;\n"
			+ "varying vec2 v_texCoord;\n"
			+ "void main() {\n"
			+ "  vec4 c = texture2D(u_texture, v_texCoord);\n"
			+ "  vec3 rgb = c.a > 0.0 ? c.rgb / c.a : c.rgb;\n"
			+ "  rgb = (rgb * u_adjust.x - 0.5) * u_adjust.y + 0.5;\n"
			+ "  rgb = mix(vec3(dot(rgb, vec3(0.299, 0.587, 0.114))), rgb, u_adjust.z) * u_balance;\n"
			+ "  gl_FragColor = vec4(clamp(rgb, 0.0, 1.0) * c.a, c.a) * u_color;\n"
			+ "}\n";

	private int adjustLocation, balanceLocation;
	private float brightness = 1, contrast = 1, saturation = 1, temperature = 5000;

	AdjustColorProgram(ShaderManager manager, RenderContext context) {
		super(manager, context, ShaderManager.ProgramType.AdjustColor, FRAGMENT);
	}

	@Override
	protected void onLinked() {
		super.onLinked();
		adjustLocation = uniform("u_adjust");
		balanceLocation = uniform("u_balance");
	}

	public boolean prepare(ImageData texture, float[] mvp, FloatBuffer positions, FloatBuffer texCoords,
			float brightness, float contrast, float saturation, float temperature) {
		// The values persist in fields, so a later call of the four-argument prepare keeps using
		// them.
		this.brightness = brightness;
		this.contrast = contrast;
		this.saturation = saturation;
		this.temperature = temperature;
		return prepare(texture, mvp, positions, texCoords);
	}

	@Override
	protected void onPrepare(ImageData texture, FloatBuffer texCoords) {
		// Warmth is clamped to -1..1, so 7500 K gives 0.5 and a balance of 1.1, 1.025, 0.9 on red,
		// green, blue; 0 K and below, or 10000 K and above, hit the limits.
		float warm = Math.max(-1f, Math.min(1f, (temperature - 5000f) / 5000f));
		GLES20.glUniform3f(adjustLocation, brightness, contrast, saturation);
		GLES20.glUniform3f(balanceLocation, 1f + 0.2f * warm, 1f + 0.05f * warm, 1f - 0.2f * warm);
	}
}
