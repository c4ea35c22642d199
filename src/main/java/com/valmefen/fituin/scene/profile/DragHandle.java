package com.valmefen.fituin.scene.profile;

import android.view.MotionEvent;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.sprite.Sprite;
import com.valmefen.mcgraphics.view.SpriteNode;

/**
 * This class manages a drag handle on body scan view
 */
final class DragHandle extends SpriteNode {
	private BodyScanView scene;
	private Sprite sprite;
	
	// Touch event variables
	private float mirror = 1;
	private boolean dragging = false;
	private float downX, downY;

	//==============================================================================================
	// Constructor
	/**
	 * Constructor of drag handle
	 * @param scene_ BodyScanView instance
	 * @param context Parent RenderContext
	 * @param layerIndex Layer index of this handle
	 */
	public DragHandle(BodyScanView scene_, RenderContext context, int layerIndex) {
		super(context, layerIndex);
		
		scene = scene_;

		// The handle is a 100x100 box anchored at its center.
		setBounds(0, 0, 100, 100, 100 * 0.5f, 100 * 0.5f);
		// Two layers share one sprite; for example, layers 0 and 1 both use sprite 68.
		sprite = scene.spriteLayer.getSprite(layerIndex / 2 + 68);
		// odd layers draw the handle mirrored horizontally
		mirror = (layerIndex % 2 == 0) ? 1 : -1;
	}

	//==============================================================================================
	// Off-canvas drawing
	@Override
	protected void onStep(float alpha) {
		drawHandle(alpha, true);
	}
	
	/**
	 * Draw this handle
	 * @param alpha Initial alpha value
	 * @param isConsiderAlphaOnly If true, the handle is drawn at the origin instead of its location.
	 */
	public void drawHandle(float alpha, boolean isConsiderAlphaOnly) {
		// The handle is drawn only in state 0 or while an animation runs.
		if(getState() == 0 || isAnimating()) {
			float x = getX();
			float y = getY();

			if (isConsiderAlphaOnly) {
				x = y = 0;
			}

			alpha *= getAlpha();
			
			getRenderContext().setColor(100.0f * alpha / 255.0f, 165.0f * alpha / 255.0f, 208.0f * alpha / 255.0f, alpha);
			sprite.drawScaled(x, y, mirror, 1.0f);
		}
	}
	
	//==============================================================================================
	// Touch event
	/**
	 * Touch event for drag handle
	 * 
	 * Updates the body point with the transformed coordinate and calls pointsChanged of scene.
	 */
	@Override
	protected int onSelfTouch(MotionEvent event) {
		int ret = 0;
		
		float x = event.getX();
		float y = event.getY();
		
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				dragging = true;
				downX = x;
				downY = y;
				ret = 1; // accept event
				break;
				
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				break;
				
			case MotionEvent.ACTION_MOVE: {
				// The handle moves by the touch offset measured from the down position.
				setLocation(getX() + x - downX, getY() + y - downY);

				// The screen position is converted to image space, then divided by photoScale. The
				// layer index doubles as the body point index.
				float worldX = scene.zoomView.toContentX(getX()) / scene.photoScale;
				float worldY = scene.zoomView.toContentY(getY()) / scene.photoScale;
				scene.bodyPoints.setPoint(getLayer(), worldX, worldY);
				scene.pointsChanged(true);

				ret = 1; // event handled
				break; }
		}
		
		return ret;
	}
	
	//==============================================================================================
	// Etc.
	public boolean isDragging() {
		return dragging;
	}
}
