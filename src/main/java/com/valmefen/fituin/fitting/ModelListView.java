/*
 * A list of model rows whose rendering is clipped by a scissor, turned on only for its own render
 * call so that later siblings draw unclipped.
 */
package com.valmefen.fituin.fitting;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.view.SpriteListView;

final class ModelListView extends SpriteListView
{
	
	public ModelListView(ModelMenuView parent, RenderContext engine, int layer,
			float x, float y, float w, float h) {
		super(engine, 0, 0, 120, w, h);
	}
	
	@Override
	public final void render(float alpha) {
		setScissor(true);
		super.render(alpha);
		setScissor(false);
	}
	
}
