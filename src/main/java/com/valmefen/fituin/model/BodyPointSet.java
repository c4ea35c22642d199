package com.valmefen.fituin.model;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * Body points found on a photo, in the photo's original pixels: 0/1 shoulders, 2/3 waist, 4/5
 * feet, 6/7 eyes, each pair left then right. A row of the model_scan table.
 */
public class BodyPointSet {
	private long id;
	private int type;
	private int source;
	private String path;
	private int width;
	private int height;
	private int degrees;
	private String checkKey;
	private final RectF face = new RectF();
	private int accuracy;
	private final PointF[] points = new PointF[8];
	private PointF[] warped;

	public BodyPointSet() {
		for (int i = 0; i < points.length; i++) {
			points[i] = new PointF();
		}
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * The photo's orientation in degrees.
	 */
	public int getDegrees() {
		return degrees;
	}

	public void setDegrees(int degrees) {
		this.degrees = degrees;
	}

	public String getCheckKey() {
		return checkKey;
	}

	public void setCheckKey(String checkKey) {
		this.checkKey = checkKey;
	}

	public RectF getFace() {
		return face;
	}

	public void setFace(double left, double top, double right, double bottom) {
		face.set((float) left, (float) top, (float) right, (float) bottom);
	}

	/**
	 * 100 when a face was found on the photo, 0 when the face box is estimated.
	 */
	public int getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(int accuracy) {
		this.accuracy = accuracy;
	}

	public PointF getPoint(int i) {
		return points[i];
	}

	public void setPoint(int i, double x, double y) {
		points[i].set((float) x, (float) y);
	}

	public PointF[] getPoints() {
		return points;
	}

	/**
	 * Keeps the points as a warped model shows them (WarpSprite.updateMesh, image units) in pixels
	 * of the warped image; the scanned points stay as they are.
	 */
	public void update(PointF[] shown, float scaleX, float scaleY) {
		warped = new PointF[shown.length];
		for (int i = 0; i < shown.length; i++) {
			warped[i] = new PointF(shown[i].x / scaleX, shown[i].y / scaleY);
		}
	}

	/**
	 * The bounding box of the eight points.
	 */
	public RectF getBounds() {
		RectF r = new RectF(points[0].x, points[0].y, points[0].x, points[0].y);
		for (PointF p : points) {
			r.union(p.x, p.y);
		}
		return r;
	}
}
