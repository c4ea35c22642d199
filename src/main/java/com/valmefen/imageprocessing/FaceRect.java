package com.valmefen.imageprocessing;

import android.graphics.PointF;

/**
 * The two eye points of a face, left then right, in image pixels.
 */
public class FaceRect {
	public final PointF[] points = { new PointF(), new PointF() };
}
