/*
 * Declares one callback that receives a canvas view, a touch position, pressure and a body point
 * set.
 */
package com.valmefen.fituin.scene.profile;

import com.valmefen.fituin.model.BodyPointSet;
import com.valmefen.mcgraphics.view.CgImageView;

/**
 * 바디포인터 콜백 인터페이스
 */
public interface BodyPointCallback {
	public void onBodyPoint(CgImageView canvas, float x, float y, float pressure, BodyPointSet pointSet);
}
