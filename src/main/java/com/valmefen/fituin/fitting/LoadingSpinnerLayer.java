/*
 * A 150 by 150 node that hands all its drawing to the owning spinner's drawSpinner, with update
 * overridden to do nothing.
 */
package com.valmefen.fituin.fitting;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.view.SpriteNode;

final class LoadingSpinnerLayer extends SpriteNode
{
	private LoadingSpinnerView spinner;
	
	public LoadingSpinnerLayer(LoadingSpinnerView spinner, RenderContext engine)
	{
		super(engine);
		this.spinner = spinner;
		setBounds(0, 0, 150, 150, 75, 75);
	}
	
	@Override
	public void update()
	{
	}
	
	@Override
	protected final void onStep(float alpha)
	{
		spinner.drawSpinner(alpha);
	}

}
