package com.valmefen.mcgraphics.shader;

import android.opengl.GLES20;
import android.util.Log;

import com.valmefen.mcgraphics.RenderContext;

import java.nio.FloatBuffer;
import java.util.Arrays;

/**
 * A GL program built from the GLSL source its subclass gives. It is compiled and linked on the GL thread the
 * first time ShaderManager.load asks for it; bind() makes it current and release() turns its attribute arrays
 * off again.
 */
public abstract class ShaderProgram {
	private static final String TAG = "ShaderProgram";

	protected final ShaderManager manager;
	protected final RenderContext context;
	private final ShaderManager.ProgramType type;
	private final String vertexSource, fragmentSource;
	protected int program;
	private int attributeMask;
	/** Press highlight: centre x, y, level 0..1, and the shade a full press gives. */
	private final float[] highlight = new float[4];
	private final float[] values = new float[8];

	protected ShaderProgram(ShaderManager manager, RenderContext context, ShaderManager.ProgramType type,
			String vertexSource, String fragmentSource) {
		this.manager = manager;
		this.context = context;
		this.type = type;
		this.vertexSource = vertexSource;
		this.fragmentSource = fragmentSource;
	}

	public ShaderManager.ProgramType getType() {
		return type;
	}

	public void bind() {
		GLES20.glUseProgram(program);
		manager.setCurrent(this);
	}

	public void release() {
		for (int i = 0; i < 8; ++i) {
			if ((attributeMask & (1 << i)) != 0) {
				GLES20.glDisableVertexAttribArray(i);
			}
		}
		attributeMask = 0;
		manager.setCurrent(null);
	}

	/** Highlights the next content drawn, as a pressed button: its colour darkens toward strength with level. */
	public void setHighlight(float x, float y, float level, float strength) {
		highlight[0] = x;
		highlight[1] = y;
		highlight[2] = level;
		highlight[3] = strength;
	}

	/**
	 * The highlight set since the last call (x, y, level, strength) and the colour it gives the content (r, g, b,
	 * a, white without a highlight). Reading it uses the highlight up.
	 */
	public float[] getCurrentValues() {
		System.arraycopy(highlight, 0, values, 0, 4);
		values[4] = values[5] = values[6] = 1f - highlight[2] * (1f - highlight[3]);
		values[7] = 1f;
		Arrays.fill(highlight, 0f);
		return values;
	}

	/** GL thread: compiles and links once. False when the GPU rejects the program. */
	boolean build() {
		if (program != 0) {
			return true;
		}
		int vs = compile(GLES20.GL_VERTEX_SHADER, vertexSource);
		int fs = compile(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
		int p = vs != 0 && fs != 0 ? GLES20.glCreateProgram() : 0;
		if (p != 0) {
			GLES20.glAttachShader(p, vs);
			GLES20.glAttachShader(p, fs);
			GLES20.glLinkProgram(p);
			int[] status = new int[1];
			GLES20.glGetProgramiv(p, GLES20.GL_LINK_STATUS, status, 0);
			if (status[0] == 0) {
				Log.e(TAG, type + ": " + GLES20.glGetProgramInfoLog(p));
				GLES20.glDeleteProgram(p);
				p = 0;
			}
		}
		GLES20.glDeleteShader(vs);
		GLES20.glDeleteShader(fs);
		if (p == 0) {
			return false;
		}
		program = p;
		onLinked();
		return true;
	}

	private int compile(int kind, String source) {
		int s = GLES20.glCreateShader(kind);
		if (s == 0) {
			return 0;
		}
		GLES20.glShaderSource(s, source);
		GLES20.glCompileShader(s);
		int[] status = new int[1];
		GLES20.glGetShaderiv(s, GLES20.GL_COMPILE_STATUS, status, 0);
		if (status[0] == 0) {
			Log.e(TAG, type + ": " + GLES20.glGetShaderInfoLog(s));
			GLES20.glDeleteShader(s);
			return 0;
		}
		return s;
	}

	/** Looks up the uniform and attribute locations after linking. */
	protected abstract void onLinked();

	protected int uniform(String name) {
		return GLES20.glGetUniformLocation(program, name);
	}

	protected int attribute(String name) {
		return GLES20.glGetAttribLocation(program, name);
	}

	/** Points an attribute at a client-side float array and turns it on. */
	protected void setAttribute(int location, int size, FloatBuffer data) {
		if (location < 0 || data == null) {
			return;
		}
		data.position(0);
		GLES20.glVertexAttribPointer(location, size, GLES20.GL_FLOAT, false, 0, data);
		GLES20.glEnableVertexAttribArray(location);
		attributeMask |= 1 << location;
	}

	/** GL thread: the context is gone or the program is no longer wanted. */
	void delete(boolean glAlive) {
		if (glAlive && program != 0) {
			GLES20.glDeleteProgram(program);
		}
		program = 0;
	}
}
