package com.valmefen.fituin.scene.profile;

import android.view.MotionEvent;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.view.SpriteNode;

/**
 * imageView로 터치이벤트를 전달하는 여분의 View
 */
final class ForwardingTouchView extends SpriteNode {
	//==============================================================================================
	// Variables
	private BodyScanView scene;
	
	//==============================================================================================
	// Constructor
	/**
	 * 생성자
	 * @param scene_ BodyScanView instance
	 * @param _context Parent RenderContext
	 * @param parentNode node whose bounds are copied
	 */
	public ForwardingTouchView(BodyScanView scene_, RenderContext _context, SpriteNode parentNode) {
		// The node takes the position, size and anchor of parentNode so that it covers the same
		// touch area.
		super(_context, parentNode.getX(), parentNode.getY(),
				parentNode.getWidth(), parentNode.getHeight(), 
				parentNode.getAnchorX(), parentNode.getAnchorY());
		
		scene = scene_;
	}

	//==============================================================================================
	// Touch event handler
	@Override
	public int dispatchTouchEvent(MotionEvent event) {
		// Every touch is handed to scene.imageView, and its return value is passed back.
		return scene.imageView.dispatchTouchEvent(event);
	}
}
