/*
 * Animates a model row off the list: it slides left by up to WIDTH and fades out over the whole
 * run, and its height collapses to zero in the second half. When the animation ends with a
 * listener set, the row's alpha, z and height are restored on the GL thread before onItemRemoved
 * is called.
 */
package com.valmefen.fituin.fitting;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.animation.Animation;
import com.valmefen.mcgraphics.view.SpriteNode;

final class ModelDismissAnimation extends Animation
{
	float savedHeight;
	final ModelPanel model;
	
	public ModelDismissAnimation(ModelPanel model, RenderContext context)
	{
		super(context);
		this.model = model;
	}
	
	@Override
	protected final void onStart()
	{
		super.onStart();
		savedHeight = model.getHeight();
	}

	@Override
	protected final void onUpdate(SpriteNode sprite, float alpha)
	{
		model.setLocation(-ModelMenuView.WIDTH * alpha, model.getY());
		// Height shrinks only after alpha 0.5; at 0.75 it is half the saved height.
		if (alpha > 0.5f) {
			model.setRect(model.getX(), model.getY(), model.getWidth(), savedHeight * (1 - ((alpha-0.5f)/0.5f)));
		}
		model.setAlphaImmediate(1.0f - alpha);
	}
	
	@Override
	protected final void onEnd()
	{
		super.onEnd();
		if (model.listener != null) {
			model.getRenderContext().postToGl(new Runnable() {
				public final void run() {
					model.setAlphaImmediate(1);
					model.setZ(0, true);
					model.setRect(0, 0, model.getWidth(), savedHeight);
					model.listener.onItemRemoved(model);
				}
			});
		}
	}
	
}
