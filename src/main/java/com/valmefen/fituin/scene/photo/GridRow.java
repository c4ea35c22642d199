/*
 * Scene node for one grid row of thumbnail buttons; when it is detached it calls onTick on each
 * child, which in ThumbButton releases the sprite and resets the button.
 */
package com.valmefen.fituin.scene.photo;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.view.SpriteNode;

final class GridRow extends SpriteNode {
	public GridRow(PhotoGridAdapter adapter, RenderContext owner) {
		super(owner);
	}
	
	@Override
	protected final void onDetached(SpriteNode parentNode) {
		for (int i = 0, len = getChildCount(); i < len; ++i) {
			getChild(i).onTick();
		}
	}
}
