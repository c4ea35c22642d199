/*
 * A plain node that turns scissoring on only for its own render and off afterwards, so its
 * children draw with the scissor set.
 */
package com.valmefen.fituin.scene.shop;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.view.SpriteNode;

final class ShadowView extends SpriteNode {

	public ShadowView(RefinePopup refinePopup, RenderContext context, float x, float y, float width, float height) {
		super(context, x, y, width, height);
	}

	@Override
	public final void render(float alpha) {
		setScissor(true);
		super.render(alpha);
		setScissor(false);
	}
}
