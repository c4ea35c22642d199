/*
 * Each pass samples nine texels along one axis and averages them, weighting each by a Gaussian of
 * its distance in taps (sigmaSpatial) times a Gaussian of its colour difference from the centre
 * texel on a 0 to 255 scale (sigmaRange). Settings are kept in fields and sent as uniforms in
 * onPrepare, so the pass, area and sigmas must be set before the program is prepared for each
 * pass.
 */
package com.valmefen.mcgraphics.shader;

import android.opengl.GLES20;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.image.ImageData;

import java.nio.FloatBuffer;

/**
 * Edge-keeping skin smoothing: one direction of a separable bilateral filter per pass (pass 0 horizontal, pass
 * 1 vertical). The area is an ellipse, centre offset from the image centre and half extents in pixels, outside
 * which the image fades back to unfiltered; an empty area filters the whole image.
 */
public class BilateralShader extends SpriteProgram {
	private static final String FRAGMENT =
			"precision mediump float;\n"
			+ "uniform sampler2D u_texture;\n"
			+ "uniform vec4 u_color;\n"
			+ "uniform vec2 u_size;\n"
			+ "uniform vec2 u_step;\n"
			+ "uniform vec2 u_sigma;\n"
			+ "uniform vec4 u_area;\n"
			+ "varying vec2 v_texCoord;\n"
			+ "void main() {\n"
			+ "  vec4 c = texture2D(u_texture, v_texCoord);\n"
			+ "  vec4 sum = vec4(0.0);\n"
			+ "  float total = 0.0;\n"
			+ "  for (int i = -4; i <= 4; i++) {\n"
			+ "    float f = float(i);\n"
			+ "    vec4 s = texture2D(u_texture, v_texCoord + u_step * f);\n"
			+ "    float r = length(s.rgb - c.rgb) * 255.0;\n"
			+ "    float w = exp(-f * f / (2.0 * u_sigma.x * u_sigma.x) - r * r / (2.0 * u_sigma.y * u_sigma.y));\n"
			+ "    sum += s * w;\n"
			+ "    total += w;\n"
			+ "  }\n"
			+ "  float inside = 1.0;\n"
			+ "  if (u_area.z > 0.0 && u_area.w > 0.0) {\n"
			+ "    vec2 d = (v_texCoord * u_size - 0.5 * u_size - u_area.xy) / u_area.zw;\n"
			+ "    inside = 1.0 - smoothstep(0.8, 1.2, length(d));\n"
			+ "  }\n"
			+ "  gl_FragColor = mix(c, sum / total, inside) * u_color;\n"
			+ "}\n";

	private int sizeLocation, stepLocation, sigmaLocation, areaLocation;
	/**
	 * With these defaults the tap 4 away weighs exp(-16/18), about 0.41, and a colour difference
	 * of 6 weighs exp(-0.5), about 0.61.
	 */
	private float sigmaSpatial = 3, sigmaRange = 6;
	private float areaX, areaY, areaWidth, areaHeight;
	private int pass;

	BilateralShader(ShaderManager manager, RenderContext context) {
		super(manager, context, ShaderManager.ProgramType.Bilateral, FRAGMENT);
	}

	@Override
	protected void onLinked() {
		super.onLinked();
		sizeLocation = uniform("u_size");
		stepLocation = uniform("u_step");
		sigmaLocation = uniform("u_sigma");
		areaLocation = uniform("u_area");
	}

	public void setSigmaSpatial(float s) {
		sigmaSpatial = s;
	}

	public void setSigmaRange(float s) {
		sigmaRange = s;
	}

	/**
	 * The shader measures distance in units of the half extents, so the filter is at full strength
	 * out to 0.8 and gone beyond 1.2.
	 */
	public void setArea(float cx, float cy, float sx, float sy) {
		areaX = cx;
		areaY = cy;
		areaWidth = sx;
		areaHeight = sy;
	}

	public void setPass(int pass) {
		this.pass = pass;
	}

	@Override
	protected void onPrepare(ImageData texture, FloatBuffer texCoords) {
		// Sizes are at least 1 so the texel steps never divide by zero; every pass other than 0
		// steps vertically, and a 200-wide texture in pass 0 steps 0.005 across.
		float w = Math.max(1, texture.getWidth()), h = Math.max(1, texture.getHeight());
		GLES20.glUniform2f(sizeLocation, w, h);
		GLES20.glUniform2f(stepLocation, pass == 0 ? 1f / w : 0f, pass == 0 ? 0f : 1f / h);
		GLES20.glUniform2f(sigmaLocation, sigmaSpatial, sigmaRange);
		GLES20.glUniform4f(areaLocation, areaX, areaY, areaWidth, areaHeight);
	}
}
