package com.valmefen.mcgraphics.sprite;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.image.ImageData;
import com.valmefen.mcgraphics.shader.ShaderManager;

/**
 * A ring segment drawn with a line texture across its width: solid, or with the texture's pattern repeating
 * along the arc (Dash).
 */
public class ArcSprite extends Sprite {
	private static final int SEGMENTS = 128;

	private final float radius, lineWidth;
	private final ShapeConstant.LineType type;

	public ArcSprite(RenderContext context, ImageData line, float radius, float lineWidth,
			ShapeConstant.LineType type) {
		super(context);
		this.image = line;
		this.radius = radius;
		this.lineWidth = lineWidth;
		this.type = type;
		width = height = (radius + lineWidth / 2f) * 2f;
		vertexBuffer = allocate((SEGMENTS + 1) * 4);
		texCoordBuffer = allocate((SEGMENTS + 1) * 4);
		setProgram(ShaderManager.ProgramType.Line);
	}

	/** The arc around (cx, cy) from one fraction of a turn to another; 0 is at the top, going clockwise. */
	public void drawArc(float cx, float cy, float from, float to) {
		int n = Math.max(1, Math.min(SEGMENTS, (int) Math.ceil(Math.abs(to - from) * SEGMENTS)));
		float outer = radius + lineWidth / 2f, inner = radius - lineWidth / 2f;
		float patternWidth = Math.max(1, image.getWidth());
		vertexBuffer.position(0);
		texCoordBuffer.position(0);
		for (int i = 0; i <= n; ++i) {
			float f = from + (to - from) * i / n;
			double a = 2 * Math.PI * f - Math.PI / 2;
			float cos = (float) Math.cos(a), sin = (float) Math.sin(a);
			float u = type == ShapeConstant.LineType.Dash ? (float) (2 * Math.PI * radius * (f - from)) / patternWidth
					: 0.25f;
			vertexBuffer.put(cos * outer).put(sin * outer).put(cos * inner).put(sin * inner);
			texCoordBuffer.put(u).put(0).put(u).put(1);
		}
		vertexBuffer.position(0);
		texCoordBuffer.position(0);
		vertexCount = (n + 1) * 2;
		draw(cx, cy);
	}
}
