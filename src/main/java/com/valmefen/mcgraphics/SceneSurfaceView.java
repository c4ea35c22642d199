/*
 * Hosts SceneRenderer on an OpenGL ES 2.0 surface that redraws continuously, sends every touch to
 * the renderer's queue while always reporting it handled, and relays lifecycle calls.
 */
package com.valmefen.mcgraphics;

import android.opengl.GLSurfaceView;
import android.app.Activity;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.valmefen.mcgraphics.view.Scene;

public final class SceneSurfaceView extends GLSurfaceView {

	private SceneRenderer renderer;

	public SceneSurfaceView(Activity activity) {
		this(activity, null);
	}

	private SceneSurfaceView(Activity activity, AttributeSet attrs) {
		super(activity, null);

		renderer = new SceneRenderer(activity);

		setEGLContextClientVersion(2);
		setRenderer(renderer);
		setRenderMode(RENDERMODE_CONTINUOUSLY);
	}

	public SceneRenderer getRenderer() {
		return renderer;
	}

	public void pushScene(Scene scene) {
		// Must be called while the renderer's stack is empty.
		renderer.pushRootScene(scene);
	}

	public boolean goBack() {
		return renderer.goBack();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		renderer.dispatchEvent(event);
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();

		// Called after the GL thread stops, so renderer state is saved while no frame runs.
		renderer.pause();
	}

	@Override
	public void onResume() {
		// Queues the resume task before the GL thread restarts, so it runs with the first frame.
		renderer.resume();

		super.onResume();
	}
}
