/*
 * A tab icon button that swallows touches while it is the selected tab. It returns 1 without
 * passing the event to CgButton, so tapping the active tab never reaches the normal button
 * handling. Its tab index is its layer minus 2.
 */
package com.valmefen.fituin.scene.shop;

import android.view.MotionEvent;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.view.CgButton;

final class TabButton extends CgButton {

	private RefineScreen owner;

	public TabButton(RefineScreen screen, RenderContext context, int layer, float x, float y, float width, float height, float textX, float textY) {
		super(context, layer, 0, 0, 80, 80, 40, 40);
		owner = screen;
	}

	@Override
	public final int dispatchTouchEvent(MotionEvent event) {
		return (owner.selectedTab == getLayer() - 2) ? 1 : super.dispatchTouchEvent(event);
	}
}
