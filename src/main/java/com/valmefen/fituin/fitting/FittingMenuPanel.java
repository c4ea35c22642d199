/*
 * Draws the sliding menu's backing, a near-opaque light rectangle as wide as the model menu. It
 * also draws a sprite from the container's texture bank at the panel's right edge, at mid-height,
 * rotated by -90 degrees.
 */
package com.valmefen.fituin.fitting;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.view.SpriteNode;

final class FittingMenuPanel extends SpriteNode
{
	private FittingSwipeContainer owner;
	
	public FittingMenuPanel(FittingSwipeContainer owner, RenderContext context,
			float x, float y, float width, float height) {
		super(context, 0, 0, ModelMenuView.WIDTH, height);
		this.owner = owner;
	}
	
	@Override
	protected final void onStep(float alpha) {
		getRenderContext().setColor(0.95f, 0.95f, 0.95f, 0.95f);
		getRenderContext().drawQuad(0, 0, ModelMenuView.WIDTH, getHeight());

		owner.spriteManager.getSprite(8).drawTransformed(ModelMenuView.WIDTH, getHeight()/2,
				getHeight()/32, 1.0f, -90);
	}
	
	@Override
	public final void onStart() {
		super.onStart();
	}
	
}
