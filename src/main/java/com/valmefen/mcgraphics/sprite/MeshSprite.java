package com.valmefen.mcgraphics.sprite;

import android.opengl.GLES20;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.image.ImageData;
import com.valmefen.mcgraphics.shader.ShaderProgram;
import com.valmefen.mcgraphics.shader.SpriteProgram;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * The image as a grid of cellSize cells (the last row and column end at the image edge), two triangles a cell,
 * for subclasses that move the grid points. Positions are relative to the pivot.
 */
public class MeshSprite extends Sprite {
	protected int columns, rows;
	protected float cellSize;
	/** Position of the last grid column and row. */
	protected float extentX, extentY;
	/** The grid points, x and y, row by row. */
	protected float[] vertices;
	private final ShortBuffer indexBuffer;

	public MeshSprite(RenderContext context, ImageData image, float pivotX, float pivotY, int cellSize) {
		super(context);
		this.image = image;
		this.cellSize = cellSize;
		width = textureWidth = regionWidth = image.getWidth();
		height = textureHeight = regionHeight = image.getHeight();
		offsetX = pivotX;
		offsetY = pivotY;
		columns = (int) Math.ceil(width / cellSize);
		rows = (int) Math.ceil(height / cellSize);
		extentX = width - pivotX;
		extentY = height - pivotY;
		pointCount = (columns + 1) * (rows + 1);
		vertices = new float[pointCount * 2];
		float[] uvs = new float[pointCount * 2];
		for (int y = 0, i = 0; y <= rows; ++y) {
			float py = Math.min(cellSize * y, height);
			for (int x = 0; x <= columns; ++x, i += 2) {
				float px = Math.min(cellSize * x, width);
				vertices[i] = px - pivotX;
				vertices[i + 1] = py - pivotY;
				uvs[i] = width > 0 ? px / width : 0;
				uvs[i + 1] = height > 0 ? py / height : 0;
			}
		}
		vertexBuffer = allocate(vertices.length);
		texCoordBuffer = allocate(uvs.length);
		put(vertexBuffer, vertices);
		put(texCoordBuffer, uvs);

		indexBuffer = ByteBuffer.allocateDirect(getTriangleCount() * 3 * 2).order(ByteOrder.nativeOrder())
				.asShortBuffer();
		for (int y = 0; y < rows; ++y) {
			for (int x = 0; x < columns; ++x) {
				short p = (short) (y * (columns + 1) + x), below = (short) (p + columns + 1);
				indexBuffer.put(p).put((short) (p + 1)).put(below).put((short) (p + 1)).put((short) (below + 1))
						.put(below);
			}
		}
		indexBuffer.position(0);
	}

	@Override
	protected void onDraw(float[] mvp) {
		ShaderProgram p = getProgram();
		if (p instanceof SpriteProgram && ((SpriteProgram) p).prepare(image, mvp, vertexBuffer, texCoordBuffer)) {
			GLES20.glDrawElements(GLES20.GL_TRIANGLES, getTriangleCount() * 3, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
		}
	}

	public int getColumnCount() {
		return columns;
	}

	public int getTriangleCount() {
		return rows * columns * 2;
	}

	public ShortBuffer getIndexBuffer() {
		return indexBuffer;
	}
}
