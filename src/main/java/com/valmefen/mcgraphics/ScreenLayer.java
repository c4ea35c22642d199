/*
 * A full-screen node sized to the design resolution at construction.
 */
package com.valmefen.mcgraphics;

import com.valmefen.mcgraphics.view.SpriteNode;

final class ScreenLayer extends SpriteNode {
	public ScreenLayer(RenderContext context) {
		super(context);
		setRect(0, 0, context.getDesignWidth(), context.getDesignHeight());
	}
}
