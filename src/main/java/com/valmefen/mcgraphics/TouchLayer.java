/*
 * A node for popups that fills the design screen once started and, while it has any child,
 * consumes every touch.
 */
package com.valmefen.mcgraphics;

import android.view.MotionEvent;

import com.valmefen.mcgraphics.view.SpriteNode;

final class TouchLayer extends SpriteNode {
	public TouchLayer(RenderContext context) {
		super(context);
	}

	@Override
	public void onStart() {
		setRect(0, 0, getRenderContext().getDesignWidth(), getRenderContext().getDesignHeight());
	}

	@Override
	public int dispatchToChild(MotionEvent evt, SpriteNode origin,
			boolean insideOnly) {
		if (getChildCount() > 0) {
			super.dispatchToChild(evt, origin, insideOnly);
			// Returns 1 whatever the children did, so lower layers get no touch while a popup is
			// open.
			return 1;
		}

		return 0;
	}

	@Override
	protected void drawBackground(float red, float green, float blue, float alpha) {
		// Backgrounds with an alpha at or below 0.1 are not drawn.
		if (alpha > 0.1f) {
			super.drawBackground(red, green, blue, alpha);
		}
	}
}
