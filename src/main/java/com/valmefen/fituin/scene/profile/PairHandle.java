package com.valmefen.fituin.scene.profile;

import android.view.MotionEvent;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.animation.AnimationBuilder;
import com.valmefen.mcgraphics.view.SpriteNode;

/**
 * 두개의 포인트 사이의 핸들
 */
final class PairHandle extends SpriteNode {
	//==============================================================================================
	// Variables
	private BodyScanView scene;
	private SpriteNode topHandle;
	private SpriteNode bottomHandle;

	// Touch event related variables
	private boolean pressed = false;
	private float lastY;
	private float target;
	private float smoothed;

	// Index ( 0 ~ 2 )
	private int index;
	
	// Points managed by this line
	private int pointA, pointB;

	//==============================================================================================
	// Constructor
	/**
	 * Constructor of this line
	 * @param scene_ BodyScanView instance
	 * @param renderContext parent RenderContext
	 * @param type handle type ( ADHandle )
	 * @param startX start ( left ) x position
	 * @param startY start ( left ) y position
	 * @param endX end x position
	 * @param height line height
	 */
	public PairHandle(BodyScanView scene_, RenderContext renderContext, int type, float startX, float startY, float endX, float height) {
		super(renderContext, type);
		
		scene = scene_;

		final float HANDLE_WIDTH = 130;
		final float HANDLE_HEIGHT = 50;
		// The anchor x is the right edge (130), at startX, and the anchor y is the given height.
		setBounds(startX, startY, HANDLE_WIDTH, HANDLE_HEIGHT, 130, height);

		switch(type)
		{
		case 6: index = 0; pointA = 0; pointB = 1; break;
		case 7: index = 1; pointA = 2; pointB = 3; break;
		case 8: index = 2; pointA = 4; pointB = 5; break;
		}
		topHandle = scene.pointSprites[pointA];
		bottomHandle = scene.pointSprites[pointB];
		target = 0;
		smoothed = 0;
		
		AnimationBuilder builder = new AnimationBuilder(renderContext);
		// The handle slides up from 150 px below the screen height while fading in over 150 ms.
		builder.moveY(renderContext.getDesignHeight() + (int)(0.3f * 500), renderContext.getDesignHeight()).alpha(0, 1);
		builder.setDuration((int)(0.3f * 500));

		setShowAnimation(builder);
	}

	//==============================================================================================
	// Off-canvas drawing
	@Override
	protected void onStep(float alpha) {
		drawPair(alpha, true);
	}
	
	/**
	 * Draw pair handle
	 * @param alpha Initial alpha value
	 * @param isConsiderAlphaOnly If true, the handle is drawn at the origin instead of its location.
	 */
	public void drawPair(float alpha, boolean isConsiderAlphaOnly) {
		if(getState() == 0 || isAnimating()) {
			float x = getX();
			float y = getY();

			if (isConsiderAlphaOnly) {
				x = y = 0;
			}

			alpha *= getAlpha();

			// smoothed closes one fifth of the gap to target on each drawn frame: 0, 0.2, 0.36,
			// 0.488 and so on.
			if(pressed) target = 1;
			else target = 0;
			smoothed += (target - smoothed)/5.0f;

			scene.drawGuideLine(index, alpha, smoothed);
			getRenderContext().setColor(60.0f * alpha / 255.0f, 105.0f * alpha / 255.0f, 168.0f * alpha / 255.0f, alpha);
			// A pressed handle shifts up to 4 px to the left.
			scene.spriteLayer.getSprite(index + 71).draw(x - smoothed * 4, y - getAnchorY());

			// The highlight overlay is skipped while its weight is negligible.
			if(smoothed > 0.05f)
			{
				float alphaSmoothed = smoothed * alpha;
				getRenderContext().setColor(60.0f * (alphaSmoothed) / 255.0f, 200.0f * alphaSmoothed / 255.0f, 168.0f * alphaSmoothed / 255.0f, alphaSmoothed);
				scene.spriteLayer.getSprite(index + 71).draw(x - smoothed * 4, y - getAnchorY());
			}

			getRenderContext().setColor(alpha, alpha, alpha, alpha);
			// The label starts 120 px left of the handle, plus its own offset.
			scene.labels[index].draw(x - 130 + 10 + scene.labels[index].getOffsetX() - smoothed * 4, (y - getAnchorY()) + 25);
		}
	}

	//==============================================================================================
	// Touch event
	/**
	 * Touch event handler of pair handle
	 * 
	 * Call pointsChanged function when any of two points are changed by the user.
	 */
	@Override
	protected int onSelfTouch(MotionEvent event) {
		int ret = 0;
		
		float y = event.getY();
		
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				pressed = true;
				lastY = y;
				ret = 1; // accept event
				break;
				
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				pressed = false;
				break;
				
			case MotionEvent.ACTION_MOVE: {
				// adjust side handle locations
				float topHandleY = topHandle.getY();
				// Both points move by the same vertical delta, and their x values are kept.
				topHandle.setLocation(topHandle.getX(), topHandleY + y - lastY);

				float bottomHandleY = bottomHandle.getY();
				bottomHandle.setLocation(bottomHandle.getX(), y + bottomHandleY - lastY);

				// adjust center handle location
				setYImmediate((topHandle.getY() + bottomHandle.getY()) / 2.0f);

				float worldTopY = scene.zoomView.toContentY(topHandle.getY()) / scene.photoScale;
				float worldBottomY = scene.zoomView.toContentY(bottomHandle.getY()) / scene.photoScale;
				scene.bodyPoints.setPoint(pointA, scene.bodyPoints.getPoint(pointA).x, worldTopY);
				scene.bodyPoints.setPoint(pointB, scene.bodyPoints.getPoint(pointB).x, worldBottomY);
				scene.pointsChanged(true);

				ret = 1; // event handled
				break; }
		}
		
		return ret;
	}
	
	//==============================================================================================
	// Etc.
	@Override
	public void update() {
		// When not pressed, the handle keeps itself centered between the two point handles.
		if(!pressed) {
			setY((topHandle.getY() + bottomHandle.getY()) / 2.0f, true);
		}
		
		super.update();
	}
}
