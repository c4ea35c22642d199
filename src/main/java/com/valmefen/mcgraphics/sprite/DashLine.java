package com.valmefen.mcgraphics.sprite;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.image.ImageData;
import com.valmefen.mcgraphics.shader.ShaderManager;

/**
 * A straight line of the given width drawn with a line texture across it: solid, or with the texture's pattern
 * repeating along the line (Dash).
 */
public class DashLine extends Sprite {
	private final float lineWidth;
	private final ShapeConstant.LineType type;

	public DashLine(RenderContext context, ImageData line, float lineWidth, ShapeConstant.LineType type) {
		super(context);
		this.image = line;
		this.lineWidth = lineWidth;
		this.type = type;
		vertexCount = 4;
		vertexBuffer = allocate(8);
		texCoordBuffer = allocate(8);
		setProgram(ShaderManager.ProgramType.Line);
	}

	public void draw(float x1, float y1, float x2, float y2) {
		float dx = x2 - x1, dy = y2 - y1;
		float length = (float) Math.sqrt(dx * dx + dy * dy);
		if (length == 0) {
			return;
		}
		float nx = -dy / length * lineWidth / 2f, ny = dx / length * lineWidth / 2f;
		float u = type == ShapeConstant.LineType.Dash ? length / Math.max(1, image.getWidth()) : 0.25f;
		float u0 = type == ShapeConstant.LineType.Dash ? 0 : u;
		put(vertexBuffer, x1 + nx, y1 + ny, x2 + nx, y2 + ny, x1 - nx, y1 - ny, x2 - nx, y2 - ny);
		put(texCoordBuffer, u0, 0, u, 0, u0, 1, u, 1);
		draw(0, 0);
	}
}
