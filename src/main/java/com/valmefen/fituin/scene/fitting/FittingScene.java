package com.valmefen.fituin.scene.fitting;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.view.SpriteNode;

/**
 * A group of nodes the top bar can host for the fitting room.
 */
public class FittingScene extends SpriteNode {
	public FittingScene(RenderContext context) {
		super(context);
	}
}
