package com.valmefen.fituin.fitting;

import com.valmefen.mcgraphics.RenderContext;

/**
 * The round help button of the cut-out: a click (to its click listener, by its layer) shows the
 * tutorial again.
 */
public class BottomPanel extends LabelButton {

	public BottomPanel(RenderContext context, int layer, float x, float y) {
		super(context, layer, x, y, 40);
		setBackgroundColor(0.2f, 0.2f, 0.2f, 0.8f);
		setLabel("?", 0, 0, 0);
	}

	/** The label is drawn in the middle of the circle. */
	@Override
	protected void drawContent(float pivotX, float pivotY, float alpha) {
		super.drawContent(pivotX, pivotY - 28, alpha);
	}

	/** The circle alone is the button: no square background. */
	@Override
	protected void drawBackground(float r, float g, float b, float a) {
	}
}
