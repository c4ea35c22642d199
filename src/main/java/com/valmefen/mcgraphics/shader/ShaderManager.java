package com.valmefen.mcgraphics.shader;

import com.valmefen.mcgraphics.RenderContext;

/**
 * Owns one program object per type and the current view-projection matrix. It is built before any GL context
 * exists; a program is compiled the first time it is loaded on the GL thread.
 */
public final class ShaderManager {

	public enum ProgramType {
		Sprite, SpriteCircle, Sprite3D, AdjustColor, EdgeGlow, Bilateral, CameraPreview, Color, Shape, Line
	}

	private final ShaderProgram[] programs = new ShaderProgram[ProgramType.values().length];
	private final float[] matrix = new float[16];
	private ShaderProgram current;

	public ShaderManager() {
	}

	/** The view-projection matrix the programs without a matrix argument draw with. */
	public void setMatrix(float[] m) {
		System.arraycopy(m, 0, matrix, 0, 16);
	}

	float[] getMatrix() {
		return matrix;
	}

	public ShaderProgram current() {
		return current;
	}

	void setCurrent(ShaderProgram p) {
		current = p;
	}

	/** GL thread: the program of that type, built on first use; null when it can't be built. */
	public ShaderProgram load(RenderContext c, ProgramType type) {
		ShaderProgram p = programs[type.ordinal()];
		if (p == null) {
			p = create(c, type);
			programs[type.ordinal()] = p;
		}
		return p.build() ? p : null;
	}

	private ShaderProgram create(RenderContext c, ProgramType type) {
		switch (type) {
		case SpriteCircle:
			return new CircleSpriteProgram(this, c);
		case Sprite3D:
			return new MeshShader(this, c);
		case AdjustColor:
			return new AdjustColorProgram(this, c);
		case EdgeGlow:
			return new EdgeGlowShader(this, c);
		case Bilateral:
			return new BilateralShader(this, c);
		case CameraPreview:
			return new CameraPreviewShader(this, c);
		case Color:
			return new ColorProgram(this, c, ProgramType.Color, ColorProgram.FRAGMENT);
		case Shape:
			return new ShapeProgram(this, c);
		case Line:
			return new LineProgram(this, c);
		default:
			return new SpriteProgram(this, c, ProgramType.Sprite, SpriteProgram.FRAGMENT);
		}
	}

	/** Drops every program (pause); they are deleted only when called on the GL thread. */
	public void release(RenderContext c) {
		boolean glAlive = c.isRenderThread();
		for (ShaderProgram p : programs) {
			if (p != null) {
				p.delete(glAlive);
			}
		}
		current = null;
	}
}
