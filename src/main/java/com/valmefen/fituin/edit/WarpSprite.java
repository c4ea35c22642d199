/*
 * Turns the stored shape, face and colour settings into a warped mesh of the image. setPart must
 * run before updateMesh, because it copies the model's eight scan points into basePoints and
 * topPoints and updateMesh reads both. Each updateMesh starts again from basePoints and the
 * unspread grid, so repeated calls do not compound. The setters only store values; a change of
 * shape or face takes effect at the next updateMesh, which uploads the vertices and hands the
 * warped points and extents back to the model's BodyPointSet. repelFromCircle and bulgePoint
 * return their moved point through the shared contact field, which is read only after a true
 * return.
 */
package com.valmefen.fituin.edit;

import android.graphics.PointF;
import android.opengl.GLES20;

import com.valmefen.fituin.model.BodyPointSet;
import com.valmefen.fituin.model.FittingModel;
import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.image.ImageData;
import com.valmefen.mcgraphics.shader.AdjustColorProgram;
import com.valmefen.mcgraphics.shader.ShaderManager;
import com.valmefen.mcgraphics.shader.ShaderProgram;
import com.valmefen.mcgraphics.shader.SpriteProgram;
import com.valmefen.mcgraphics.sprite.MeshSprite;

import java.nio.Buffer;

/**
 * Mesh sprite whose grid vertices and eight body points are displaced by bend, spread, circle
 * repel, bulge and side-pull steps. It is drawn with the AdjustColor program so brightness,
 * contrast, saturation and temperature also tint the result.
 */
public final class WarpSprite extends MeshSprite {
	
	/**
	 * Set by setPart, and given the warped points at the end of every updateMesh.
	 */
	private BodyPointSet target;
	
	/**
	 * basePoints keeps the unwarped scan points in image units; topPoints is rebuilt from it on
	 * each updateMesh and is what getPoints returns.
	 */
	private PointF[] topPoints, basePoints;
	
	private float leg = 0f;
	
	private float waist = 0f;
	
	private float head = 0f;
	
	private float slim = 0f;
	
	private float brightness = 0f;
	
	private float contrast = 0f;
	
	private float saturation = 0;
	
	private float temperature = 0f;
	
	private float eye = 0f;
	
	private float chin = 0f;
	
	private PointF contact = new PointF();
	
	/**
	 * Holds the spread x of each grid column, indices 0 through columns.
	 */
	private float[] gridX;
	
	@Override
	protected void onDraw(float[] verticies) {
		ShaderProgram program = getProgram();
		
		// Nothing is drawn until both a program and an image are present.
		if(program == null || image == null) {
			return;
		}
		
		// Any program type other than AdjustColor takes the plain sprite path, without colour
		// factors.
		switch(program.getType()) {
		case AdjustColor:
		{
			AdjustColorProgram sp = (AdjustColorProgram)program;
			// Zero colour values give neutral factors of 1.0 and a last argument of 5000; temperature
			// adds 1250 per unit, so a temperature of 2 gives 7500.
			if(sp.prepare(image, verticies, vertexBuffer, texCoordBuffer, 1.0f + brightness / 2, 1.0f + contrast / 2, 1.0f + saturation, 5000 + temperature / 2 * 2500)) {
				// Draws three unsigned-short indices per triangle from the sprite's index buffer.
				GLES20.glDrawElements(GLES20.GL_TRIANGLES, getTriangleCount() * 3, GLES20.GL_UNSIGNED_SHORT, getIndexBuffer()); // GL_TRIANGLES
			}
			break;
		}
		default:
		{
			SpriteProgram sp = (SpriteProgram)program;
			if(sp.prepare(image, verticies, vertexBuffer, texCoordBuffer)) {
				GLES20.glDrawElements(GLES20.GL_TRIANGLES, getTriangleCount() * 3, GLES20.GL_UNSIGNED_SHORT, getIndexBuffer()); // GL_TRIANGLES
			}
			break;
		}
		}
		
	}
	
	public WarpSprite(RenderContext context, ImageData image, float meshSlicePieceLength, float minimumMeshPointCount, int layer) {
		super(context, image, 0, 0, layer);
		// Sized columns + 1 because updateMesh writes one entry per column edge, including the
		// last.
		this.gridX = new float[getColumnCount() + 1];
		// Selects AdjustColor so onDraw takes the colour-factor branch.
		setProgram(ShaderManager.ProgramType.AdjustColor);
	}
	
	/**
	 * p is the squared distance from (origin, mean) over radius², with dy scaled by 1.5, so the
	 * affected region is an ellipse half as tall as it is wide. Inside it, x moves by (1 - p) ×
	 * (center - origin), the full offset at the origin and none at the edge. On the chosen side of
	 * origin, p is raised to 0.2 first: p = 0.5 becomes about 0.87, so the shift there drops from
	 * half the offset to about 0.13 of it.
	 */
	private static float pullX(float x, float y, float origin, float center, float mean, float radius, int direction) {
		final float fa = 1.5f;
		
		float dx = (x - origin);
		float dy = (y - mean) * fa;
		float p = (dx * dx + dy * dy) / (radius * radius);
		
		if(p < 1) {
			if(direction == 0 && x < origin) {
				p = (float)Math.pow(p, .2f); // left
			}
			else
			if(direction == 1 && x > origin) {
				p = (float)Math.pow(p, .2f); // right
			}
			
			x -= (p - 1) * (center - origin);
		}
		
		return x;
	}
	
	private boolean repelFromCircle(float x, float y, float centerX, float centerY, float radius, float threshold) {
		boolean exertInfluence;
		
		// A threshold of zero leaves every point unmoved.
		if(threshold == 0) {
			exertInfluence = false;
		}
		else {
			if(threshold > 0) {
				threshold *= 0.2f;
			}
			
			double dx = centerX - x;
			double dy = centerY - y;
			double dt = Math.sqrt(dx * dx + dy * dy);
			
			// inner = 1 - 0.5 × the scaled threshold: a head of 1 gives 0.9, so a point 10 from
			// the centre ends up 9 away, and a head of -1 (not scaled) gives 1.5, pushing it out
			// to 15.
			double inner = 0.5d + 0.5d * (1 - threshold);
			
			if(dt < radius) {
				exertInfluence = true;
				
				contact.x = (float)(centerX - dx * inner);
				contact.y = (float)(centerY - dy * inner);
			}
			else {
				double radius2 = radius * 1.5d;
				// The ring out to 1.5 × radius blends the scale from inner back to 1, so the
				// effect meets the unmoved points with no jump.
				if(dt < radius2) {
					exertInfluence = true;
					
					// blend from the inner scale back to 1 across the outer ring
					double power = (dt - radius) / (radius2 - radius) * (1.0d - inner) + inner;
					
					contact.x = (float)(centerX - dx * power);
					contact.y = (float)(centerY - dy * power);
				}
				else {
					exertInfluence = false;
				}
			}
		}
		
		return exertInfluence;
	}
	
	private boolean bulgePoint(float x, float y, float originX, float originY, float radius, float amount) {
		// A zero or negative amount never bulges.
		if(amount <= 0) {
			return false;
		}
		
		boolean fitted;
		
		amount = 0.1f * amount;
		
		float dx = (originX - x);
		float dy = (originY - y);
		
		float power = (dx * dx + dy * dy) / (radius * radius);
		
		// power > 0 leaves out the origin itself, where p would be 0 and dx / p would be 0/0. For
		// 0 < power < 1, p ≤ 1, so the offset grows: an eye of 1 at half the radius gives power
		// 0.25 and p ≈ 0.871, which scales the offset by about 1.15.
		if(power > 0 && power < 1) {
			float p = (float)Math.pow(power, amount);
			contact.x = originX - dx / p;
			contact.y = originY - dy / p;
			fitted = true;
		}
		else {
			fitted = false;
		}
		
		return fitted;
	}
	
	private static float softClamp(float y, float topLimit, float bottomLimit, float h, float f) {
		// y at or above topLimit is left alone, the band in between is stretched by f, and
		// anything past bottomLimit shifts by h - (bottom - top). With top 100, bottom 300, f 1.4
		// and h 280, y 200 becomes 240, 300 becomes 380 by either branch, and 400 becomes 480.
		if(y <= topLimit) {
			// do nothing
		}
		else
		if(y >= bottomLimit) {
			y = topLimit + h + (y - bottomLimit);
		}
		else {
			y = topLimit + (y - topLimit) * f;
		}
		
		return y;
	}
	
	public float getLeg() {
		return leg;
	}
	
	public float getWaist() {
		return waist;
	}

	public void setShape(float head, float leg, float waist, float slim) {
		this.head = head;
		this.leg = leg;
		this.waist = waist;
		this.slim = slim;
	}

	public float getHead() {
		return head;
	}
	
	public float getSlim() {
		return slim;
	}
	
	public float getBrightness() {
		return brightness;
	}

	public float getContrast() {
		return contrast;
	}

	public void setFace(float eye, float chin) {
		this.eye = eye;
		this.chin = chin;
	}

	public void setColorAdjust(float brightness, float contrast, float saturation, float temperature) {
		this.brightness = brightness;
		this.contrast = contrast;
		this.saturation = saturation;
		this.temperature = temperature;
	}

	public float getSaturation() {
		return saturation;
	}

	public float getTemperature() {
		return temperature;
	}

	public float getEye() {
		return eye;
	}

	public float getChin() {
		return chin;
	}
	
	public void setPart(FittingModel model) {
		// The ratio converts scan coordinates to image units: 540/1080 gives 0.5, so a point at
		// (400, 800) becomes (200, 400).
		float dp_px_ratio = (float)getImageData().getWidth() / getImageData().getSourceWidth();
		
		topPoints = new PointF[8];
		basePoints = new PointF[8];
		target = model.getScanItem();
		
		// The first eight points of the scan item are read, so a shorter array throws.
		PointF[] src_points = target.getPoints();
		
		for(int i = 0; i < 8; ++i) {
			topPoints[i] = new PointF();
			basePoints[i] = new PointF();
			
			// Separate PointF objects keep basePoints unchanged while topPoints is warped.
			basePoints[i].x = topPoints[i].x = src_points[i].x * dp_px_ratio;
			basePoints[i].y = topPoints[i].y = src_points[i].y * dp_px_ratio;
		}
	}
	
	public PointF[] getPoints() {
		return topPoints;
	}
	
	public void updateMesh() {
		final float spread_amount = .05f;
		
		// slim 1 gives a factor of 0.95, narrowing every column and point by 5%.
		final float spread = 1 - this.slim * spread_amount;
		
		final float min_x_width = 0.1f;
		
		for(int x = 0; x <= columns; ++x) {
			if(x == columns) {
				// The last column is set to the image width so the mesh ends at the image edge
				// even when the width is not a multiple of cellSize.
				gridX[x] = getImageData().getWidth() - offsetX;
			}
			else {
				gridX[x] = cellSize * x - offsetX;
			}
			
			gridX[x] *= spread;
		}
		
		// The points are reset from basePoints here, so earlier warps do not pile up.
		for(int i = 0; i < 8; ++i) {
			topPoints[i].x = basePoints[i].x * spread;
			topPoints[i].y = basePoints[i].y;
		}
		
		// sx (points 0 to 1) and sxh (points 2 to 3) set the size and reach of the side pull.
		float sx = topPoints[1].x - topPoints[0].x;
		float sxh = topPoints[3].x - topPoints[2].x;
		
		float top_l = (topPoints[2].y + topPoints[3].y) / 2;
		float top_r = (topPoints[4].y + topPoints[5].y) / 2;
		
		float originX = topPoints[2].x;
		float originX2 = topPoints[3].x;
		
		// The leg band runs from 15% past top_l to 10% short of top_r: with top_l 400 and top_r
		// 1000, top is 490 and bottom is 940.
		float top = top_l + (top_r - top_l) * 0.15f;
		float bottom = top_r - (top_r - top_l) * 0.1f;
		
		// The face centre is the midpoint of points 6 and 7, moved down by their x gap. With a gap
		// of 100, m is 250, eye_r about 66.7 and the face radius 375, which is the outer ring of
		// repelFromCircle at radius m.
		float xOffset = (topPoints[6].x + topPoints[7].x) / 2;
		float yOffset = (topPoints[6].y + topPoints[7].y) / 2 + (topPoints[7].x - topPoints[6].x);
		float m = Math.abs(topPoints[7].x - topPoints[6].x) * 2.5f;
		
		float eye_r = Math.abs(topPoints[7].x - topPoints[6].x) / 1.5f;
		
		double face_effect_r = m * 1.5d;
		float face_effect_r2 = (float)Math.pow(face_effect_r, 2);
		
		final float max_warp = 0.4f;
		
		// leg 1 stretches the band by 1.4; h keeps softClamp continuous at its lower limit.
		float warpFactor = 1 + leg * max_warp;
		float h = (bottom - top) * warpFactor;
		
		// These locals shadow the field gridX, and after the loops they hold the last vertex's
		// coordinates.
		float gridX = extentX, gridY = extentY;
		
		for(int i = 0; i < topPoints.length; ++i) {
			float y = topPoints[i].y;
			
			// The points go through the same clamp as the grid rows, so they stay lined up with
			// the stretched mesh.
			topPoints[i].y = softClamp(y, top, bottom, h, warpFactor);
		}
		
		// Head spread (horizontal)
		
		for(int i = 2; i < topPoints.length; ++i) {
			float x = topPoints[i].x;
			float y = topPoints[i].y;
			
			if(repelFromCircle(x, y, xOffset, yOffset, m, head)) {
				x = contact.x;
				y = contact.y;
			}
			
			topPoints[i].x = x;
			topPoints[i].y = y;
		}
		
		// Pull side
		
		for(int i = 2; i < topPoints.length; ++i) {
			float x = topPoints[i].x;
			float y = topPoints[i].y;
			
			// The tests overlap by min_x_width × sxh around the midpoint of points 2 and 3, so
			// points near the middle get both the left and the right pull. Each side's centre
			// moves inward by 0.06 × sx × waist, which is 12 for sx 200 and waist 1.
			if(x < (sxh / 2f + originX) + min_x_width * sxh) {
				x = pullX(x, y, originX - min_x_width * sx, originX - min_x_width * sx + 0.06f * sx * waist, top_l - .5f * sx, sx, 0);
			}
			
			if(x > (sxh / 2f + originX) - min_x_width * sxh) {
				x = pullX(x, y, originX2 + min_x_width * sx, originX2 + min_x_width * sx - 0.06f * sx * waist, top_l - .5f * sx, sx, 1);
			}
			
			topPoints[i].x = x;
		}
		
		final float correction = 0.2f;
		
		// i steps two floats per vertex, row by row, through (rows + 1) × (columns + 1) vertices.
		int i = 0;
		
		for(int y = 0; y <= rows; ++y) {
			if(y == rows) {
				gridY = getImageData().getHeight() - offsetY;
			}
			else {
				gridY = cellSize * y - offsetY;
			}
			
			gridY = softClamp(gridY, top, bottom, h, warpFactor);
			
			for(int x = 0; x <= columns; ++x) {
				float _x;
				
				gridX = this.gridX[x];
				
				float _y;
				
				// the border of the mesh stays in place
				if(x != 0 && x < columns && y != 0) {
					float bfx = (xOffset - gridX);
					float bfy = (yOffset - gridY);
					
					float distSq = bfx * bfx + bfy * bfy;
					
					// Cells outside 1.5m of the face centre skip the head, eye and chin steps.
					if(distSq < face_effect_r2) { // near the face
						if(repelFromCircle(gridX, gridY, xOffset, yOffset, m, head)) {
							_x = contact.x;
							_y = contact.y;
						}
						else {
							_y = gridY;
							_x = gridX;
						}
						
						// The two eye bulges run one after the other, the second acting on the
						// first one's result.
						if(bulgePoint(_x, _y, topPoints[6].x, topPoints[6].y, eye_r, eye)) {
							_x = contact.x;
							_y = contact.y;
						}
						
						if(bulgePoint(_x, _y, topPoints[7].x, topPoints[7].y, eye_r, eye)) {
							_x = contact.x;
							_y = contact.y;
						}
						
						// The shift toward each side center is chin*m/30, so a chin of 30 moves
						// it a full m.
						_x = pullX(_x, _y, xOffset - m / 2, xOffset - m / 2 + (chin * m) / 30, yOffset, m / 2, 0);
						_x = pullX(_x, _y, xOffset + m / 2, xOffset + m / 2 - (chin * m) / 30, yOffset, m / 2, 1);
						
						// The chin circle has radius m/2 and centre (xOffset, yOffset + m/3).
						float a = m / 3;
					
						float l1y = (yOffset + a);
						float l2y = (yOffset + a) - (chin * m) / 15;
						
						float x2 = (_x - xOffset);
						float y2 = (_y - l1y);
						
						float a2 = m / 2;
						
						float r = (x2 * x2 + y2 * y2) / (a2 * a2);
						
						// The shift is d × (1 - r^0.2), which stays strong for most of the circle:
						// at r = 0.5 about 0.13 of d remains.
						if(r < 1) {
							float d = l2y - l1y;
							
							// At the ellipse center y moves by the whole d (-chin*m/15), fading
							// to 0 at r=1.
							_y -= d * ((float)Math.pow(r, correction) - 1);
						}
					}
					else {
						_y = gridY;
						_x = gridX;
					}
					
					// The grid uses the same side pull and parameters as the body points, so the
					// points and the mesh stay in step.
					if(_x < (sxh / 2f + originX) + min_x_width * sxh) {
						_x = pullX(_x, _y, originX - min_x_width * sx, originX - min_x_width * sx + 0.06f * sx * waist, top_l - .5f * sx, sx, 0);
					}
					
					if(_x > (sxh / 2f + originX) - min_x_width * sxh) {
						_x = pullX(_x, _y, originX2 + min_x_width * sx, originX2 + min_x_width * sx - 0.06f * sx * waist, top_l - .5f * sx, sx, 1);
					}
				}
				else {
					_y = gridY;
					_x = gridX;
				}
				
				vertices[i] = _x;
				vertices[i + 1] = _y;
				i += 2;
			}
		}
		
		// After the put, the buffer is rewound so the draw reads the vertices from the start.
		vertexBuffer.put(vertices);
		((Buffer) vertexBuffer).position(0);
		
		// The extents become the bottom-right vertex after spread and clamp.
		this.extentX = gridX;
		this.extentY = gridY;
		
		// The extents are passed as fractions of the source size: an extentX of 486 with a source
		// width of 1080 gives 0.45.
		target.update(topPoints, extentX / getImageData().getSourceWidth(), extentY / getImageData().getSourceHeight());
	}
}
