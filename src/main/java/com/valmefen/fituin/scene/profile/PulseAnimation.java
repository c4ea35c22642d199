/*
 * Shakes the profile photo row with a decaying pulse: each update sets its scale around 1 from the
 * animation's progress.
 */
package com.valmefen.fituin.scene.profile;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.animation.Animation;
import com.valmefen.mcgraphics.view.SpriteNode;

/**
 * 감쇠하며 흔들리는 펄스 애니메이션
 */
final class PulseAnimation extends Animation {
	//==============================================================================================
	// Constructors

	private ProfileScene scene;

	/**
	 * 생성자
	 */
	public PulseAnimation(ProfileScene scene_, RenderContext context) {
		super(context);
		
		scene = scene_;
	}

	@Override
	public float interpolate(float t) {
		// Progress is passed through unchanged, so onUpdate receives linear time.
		return t;
	}

	@Override
	protected void onUpdate(SpriteNode node, float t) {
		// Amplitude falls from 0.05 to 0 as sin(πt/2) rises, while sin(4πt) completes two cycles.
		// At t = 0.125 this gives about 0.040, a scale of 1.040, and the scale is back to 1 at t =
		// 1.
		t = (float) ((1.0f - Math.sin((t * Math.PI) / 2.0f)) * 0.05f * Math.sin(4.0f * t * Math.PI));
		scene.photoRow.setScaleImmediate(1.0f + t);
	}
}
