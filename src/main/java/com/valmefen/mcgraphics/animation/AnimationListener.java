package com.valmefen.mcgraphics.animation;

/** Told when an animation actually begins (after its delay) and when it completes. */
public interface AnimationListener {
	void onAnimationStart();

	void onAnimationEnd();
}
