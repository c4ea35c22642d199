/*
 * A SurfaceView fixed at a 1x1 buffer whose draw methods do nothing. When its surface is created
 * it keeps the screen on and asks the listener to restart the preview; when the surface is
 * destroyed it lets the screen sleep again. Setting the listener and both surface callbacks are
 * synchronized, so a listener change cannot interleave with a callback.
 */
package com.valmefen.fituin.scene.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

/**
 * Sets invisible surface view as a camera preview area.
 */
public final class PreviewSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	private PreviewListener listener;

	public PreviewSurfaceView(Context context) {
		super(context);

		// Install a SurfaceHolder.Callback so we get notified when the
		// underlying surface is created and destroyed.
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// Fixing the buffer at 1x1 keeps it minimal whatever size the view is laid out at.
		holder.setFixedSize(1, 1);

		if (Build.VERSION.SDK_INT >= 11) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	public synchronized void setListener(PreviewListener listener) {
		this.listener = listener;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
	}

	@Override
	public void draw(Canvas canvas) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// ignore
	}

	@Override
	public synchronized void surfaceCreated(SurfaceHolder holder) {
		holder.setKeepScreenOn(true);
		// With no listener, creating the surface only keeps the screen on.
		if (listener != null) {
			listener.restartPreview();	}
	}

	@Override
	public synchronized void surfaceDestroyed(SurfaceHolder holder) {
		holder.setKeepScreenOn(false);
	}
}
