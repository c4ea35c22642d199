/*
 * The tappable body of a model row, whose clicks reach the row's listener as a selection. Each
 * frame it draws a grey press highlight, the model image scaled to 120 units wide and centred at x
 * 85, and the title starting at x 180.
 */
package com.valmefen.fituin.fitting;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.view.CgButton;

final class ModelItemButton extends CgButton
{
	private ModelPanel model;
	
	public ModelItemButton(ModelPanel model, RenderContext context, float width, float height)
	{
		super(context, 0, 0, 0, width, height, 0, 0);
		this.model = model;
	}
	
	@Override
	protected final void dispatchClick()
	{
		// The row's listener must be set before a click arrives.
		model.listener.onItemSelected(model);
	}
	
	@Override
	protected final void onStep(float alpha)
	{
		if (this.pressLevel > 0.1f) {
			// Grey 232/255 is premultiplied by the button's press level. For example, a level of 0.5
			// gives c ≈ 0.455.
			float c = 232 * this.pressLevel / 255.0f;
			context.setColor(c, c, c, this.pressLevel);
			context.drawQuad(0, 0, getWidth(), getHeight());
		}
		if (model.modelSprite != null) {
			getRenderContext().setColor(alpha, alpha, alpha, alpha);
			model.modelSprite.drawScaled(170/2, getHeight()/2,
					120.0f / model.modelSprite.getWidth());
		}
		getRenderContext().setColor(0, 0, 0, alpha);
		model.titleSprite.draw(180 + model.titleSprite.getWidth()/2,
				getHeight()/2);
	}
	
}
