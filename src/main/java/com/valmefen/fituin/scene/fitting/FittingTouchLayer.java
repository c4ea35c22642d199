/*
 * Serves as the root content node of FittingView, holding the background, the item stage and the
 * action panel. It stops touches from reaching the item stage while the owner is zooming or
 * interaction is locked.
 */
package com.valmefen.fituin.scene.fitting;

import android.view.MotionEvent;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.view.SpriteNode;

final class FittingTouchLayer extends SpriteNode {
	private FittingView owner;
	
	public FittingTouchLayer(FittingView owner, RenderContext g, float x, float y, float width, float height) {
		super(g, 0, 100, width, height);
		this.owner = owner;
	}
	
	@Override
	public final int dispatchToChild(MotionEvent ev, SpriteNode view, boolean simulation) {
		// Returning 0 skips this child, and the other children still receive the event.
		if (view == owner.itemContainer && (owner.isZooming() || owner.interactionLocked)) {
			// 줌 동작 중이거나 인터랙션이 잠금 상태에 있는 경우, 터치 없음.
			return 0;
		}
		
		return super.dispatchToChild(ev, view, simulation);
	}
}
