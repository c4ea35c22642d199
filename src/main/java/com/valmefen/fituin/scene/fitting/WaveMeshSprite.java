/*
 * Draws a sprite as a 40×20-cell triangle mesh that can be folded along a slanted line. The
 * constructor builds the flat grid positions, texture coordinates and triangle indices once. bend
 * moves points past the fold line and fills vertexBuffer, colorBuffer and alphaBuffer. onDraw
 * draws the bent mesh with the front texture and shading when flipped is set, or otherwise the
 * flat mesh with the back texture and per-point alphas. release hands both textures to the event
 * router and drops the arrays and buffers.
 */
package com.valmefen.fituin.scene.fitting;

import android.opengl.GLES20;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.image.ImageData;
import com.valmefen.mcgraphics.shader.MeshShader;
import com.valmefen.mcgraphics.shader.ShaderManager.ProgramType;
import com.valmefen.mcgraphics.shader.ShaderProgram;
import com.valmefen.mcgraphics.sprite.Sprite;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public final class WaveMeshSprite extends Sprite {
	/**
	 * Selects which texture, positions and colour buffer onDraw uses.
	 */
	private boolean flipped = false;

	private int vertexCount;
	private ShortBuffer indexBuffer;

	private FloatBuffer basePositionBuffer, colorBuffer, alphaBuffer;
	private float[] basePositions, bentPositions;
	private float[] colors, alphas;

	private ImageData backTexture;

	public WaveMeshSprite(RenderContext context, ImageData frontTexture, ImageData backTexture) {
		super(context);

		this.image = frontTexture;
		this.backTexture = backTexture;

		uOffset = 0;
		vOffset = 0;
		uScale = 1;
		vScale = 1;

		width = frontTexture.getWidth();
		height = frontTexture.getHeight();
		offsetX = 0;
		offsetY = 0;

		// Set Vertex Count
		int horizontalCells = 40;
		int verticalCells = 20;

		// Counts triangles, not vertices: 40·20·2 = 800. pointCount is 41·21 = 861 grid points.
		// Drawing uses 800·3 = 2400 indices.
		vertexCount = horizontalCells * verticalCells * 2;
		pointCount = (horizontalCells + 1) * (verticalCells + 1);

		basePositions = new float[pointCount * 3];
		bentPositions = new float[pointCount * 3];

		// Four floats per point (RGBA) for both shading arrays.
		colors = new float[pointCount << 2];
		alphas = new float[pointCount << 2];

		vertexBuffer = ByteBuffer.allocateDirect(pointCount * 3 * 4).order(ByteOrder.nativeOrder())
			.asFloatBuffer();
		texCoordBuffer = ByteBuffer.allocateDirect(pointCount * 2 * 4).order(ByteOrder.nativeOrder())
			.asFloatBuffer();
		colorBuffer = ByteBuffer.allocateDirect(pointCount * 4 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		basePositionBuffer = ByteBuffer.allocateDirect(pointCount * 3 * 4).order(ByteOrder.nativeOrder())
			.asFloatBuffer();
		alphaBuffer = ByteBuffer.allocateDirect(pointCount * 4 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();

		// Set position, texcoord
		int index = 0;
		for (int i = 0; i <= verticalCells; i++) {
			for (int j = 0; j <= horizontalCells; j++) {
				// Both axes run reversed: j=0 gives x=width and j=40 gives x=0. For example, with
				// width 400, j=10 gives x=300.
				float normPosX = (horizontalCells - j) * width / horizontalCells;
				float normPosY = (verticalCells - i) * height / verticalCells;

				basePositions[index++] = normPosX;
				basePositions[index++] = normPosY;
				basePositions[index++] = 0; // z

				// u = 1 - j/40 rises with x in the same way, so the texture lies unmirrored across
				// the grid. v follows the rows the same way.
				texCoordBuffer.put(uOffset + uScale * (1 - (float)j / horizontalCells)); // u
				texCoordBuffer.put(vOffset + vScale * (1 - (float)i / verticalCells)); // v
			}
		}

		// Rewinding both buffers lets GL read them from their first element.
		basePositionBuffer.put(basePositions);
		basePositionBuffer.position(0);
		texCoordBuffer.position(0);

		// Set index: two triangles per cell
		horizontalCells = 40;
		verticalCells = 20;

		vertexCount = horizontalCells * verticalCells * 2;
		indexBuffer = ByteBuffer.allocateDirect(vertexCount * 3 * 4).order(ByteOrder.nativeOrder()).asShortBuffer();

		index = 0;
		for (int i = 0; i < horizontalCells * verticalCells; i++) {
			// Maps cell i to row j and column k. Example: i=41 gives j=1, k=1, so vert0=42,
			// vert1=43, vert2=83 and vert3=84 (the next row's points).
			int j = i / horizontalCells;
			int k = i % horizontalCells;

			short vert0 = (short)(j * (horizontalCells + 1) + k);
			short vert1 = (short)(vert0 + 1);
			short vert2 = (short)(vert0 + (horizontalCells + 1));
			short vert3 = (short)(vert1 + (horizontalCells + 1));

			// index advances by 3 per cell, so this position advances by 6, matching the six
			// shorts written per cell.
			indexBuffer.position(index << 1);
			indexBuffer.put(vert1);
			indexBuffer.put(vert2);
			indexBuffer.put(vert0);
			indexBuffer.put(vert1);
			indexBuffer.put(vert3);
			indexBuffer.put(vert2);

			index += 3;
		}
		indexBuffer.position(0);

		// onDraw casts the program to MeshShader, so this program type must produce one.
		setProgram(ProgramType.Sprite3D);
	}

	public void setFlipped() {
		flipped = true;
	}

	public void clearFlipped() {
		flipped = false;
	}

	public void bend(float alpha, float curvature) {
		// curvature tilts the fold line: 0 gives angle π/2, a vertical line, and 1 gives π/4 with
		// slope 1. Points move along vec. For curvature 1, vec is about (-0.707, 0.707).
		double angle = Math.PI / 2 - curvature * Math.PI / 4.0;

		double angle2 = Math.PI / 2 + angle;
		double vecX = Math.cos(angle2);
		double vecY = Math.sin(angle2);

		double slope = Math.tan(angle);

		for (int i = 0, index = 0; i < pointCount; i++, index += 3) {
			double startX = basePositions[index];
			double startY = basePositions[index + 1];

			double newX, newY, newZ;

			// signed distance of the point from the fold line
			float dist = (float)((slope * startX - startY - (1f - alpha) * width * slope) / Math.sqrt(slope * slope + 1));
			// Points on the unfolded side stay flat at z=0, with colour 1 and alpha 0. alpha≤0
			// leaves every point there.
			if (dist < 0 || alpha <= 0) {
				colors[i << 2] = colors[(i << 2) + 1] = colors[(i << 2) + 2] = colors[(i << 2) + 3] = 1f;
				alphas[i << 2] = alphas[(i << 2) + 1] = alphas[(i << 2) + 2] = alphas[(i << 2) + 3] = 0f;

				newX = startX;
				newY = startY;
				newZ = 0;
			} else if (dist < 0 || alpha <= 0 || dist > Math.PI / 4 * 100) {
				newX = startX + (2 * dist - Math.PI / 4 * 100) * vecX;
				newY = startY + (2 * dist - Math.PI / 4 * 100) * vecY;
				newZ = 50;

				colors[i << 2] = colors[(i << 2) + 1] = colors[(i << 2) + 2] = colors[(i << 2) + 3] = 1f;

				alphas[i << 2] = alphas[(i << 2) + 1] = alphas[(i << 2) + 2] = alphas[(i << 2) + 3] = 1f;

			} else {
				// dp runs from 0 to 1 across the curl band. z = 25 - 25·cos(π·dp) rises from 0 to
				// 50. Shading dips to 0.7 at dp=0.5, and alpha reaches 1 by dp=0.5. At dp=1 the
				// shift equals dist = 78.54, matching the outer branch.
				double dp = dist / (Math.PI / 4 * 100);
				newX = startX + (dist - 25 * Math.sin(Math.PI * dp)) * vecX;
				newY = startY + (dist - 25 * Math.sin(Math.PI * dp)) * vecY;
				newZ = 25 + 25 * Math.sin(Math.PI * dp - Math.PI / 2);

				float color = (float)(1 - Math.sin(Math.PI * dp) * 0.3f);
				colors[i << 2] = colors[(i << 2) + 1] = colors[(i << 2) + 2] = color;
				colors[(i << 2) + 3] = 1f;

				float alphaValue = (float)Math.min(dp * 2, 1.0);
				alphas[i << 2] = alphas[(i << 2) + 1] = alphas[(i << 2) + 2] = alphaValue;
				alphas[(i << 2) + 3] = alphaValue;
			}

			bentPositions[i * 3] = (float)newX;
			bentPositions[i * 3 + 1] = (float)newY;
			bentPositions[i * 3 + 2] = (float)newZ;
		}

		// Rewound so draw reads from the start. Before the first bend, vertexBuffer still holds
		// zeros.
		vertexBuffer.put(bentPositions);
		vertexBuffer.position(0);

		colorBuffer.put(colors);
		colorBuffer.position(0);

		alphaBuffer.put(alphas);
		alphaBuffer.position(0);
	}

	@Override
	protected void onDraw(float[] matrix) {
		// Nothing is drawn until a program is set.
		ShaderProgram program = getProgram();
		if (program == null) {
			return;
		}

		// glDrawElements runs only when drawMesh reports it has set up the mesh. A flipped sprite
		// without a front image, or an unflipped one without a back texture, draws nothing.
		if (flipped && image != null) {
			if (((MeshShader)program).drawMesh(image, textureId, vertexBuffer, texCoordBuffer, colorBuffer)) {
				GLES20.glDrawElements(GLES20.GL_TRIANGLES, vertexCount * 3, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
			}
		} else if (!flipped && backTexture != null) {
			if (((MeshShader)program).drawMesh(backTexture, textureId, basePositionBuffer, texCoordBuffer,
				alphaBuffer)) {
				GLES20.glDrawElements(GLES20.GL_TRIANGLES, vertexCount * 3, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
			}
		}

	}

	@Override
	public void release() {
		if (image != null) {
			// Each texture field is cleared only when the router's release returns true; otherwise
			// the reference is kept.
			if (renderContext.getEventRouter().release(image)) {
				image = null;
			}
		}

		if (backTexture != null) {
			if (renderContext.getEventRouter().release(backTexture)) {
				backTexture = null;
			}
		}

		basePositions = null;
		bentPositions = null;

		colorBuffer = null;
		alphaBuffer = null;

		colors = null;
		alphas = null;

		indexBuffer = null;

		vertexBuffer = null;
		basePositionBuffer = null;
		texCoordBuffer = null;
	}
}
