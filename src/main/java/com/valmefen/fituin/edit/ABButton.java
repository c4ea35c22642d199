package com.valmefen.fituin.edit;

import android.view.MotionEvent;

import com.valmefen.fituin.fitting.LabelButton;
import com.valmefen.mcgraphics.RenderContext;

/**
 * The round before/after button: held down it shows the cut-out as it is, without the tint of what
 * the mask leaves out.
 */
public class ABButton extends LabelButton {
	private PressListener listener;

	public ABButton(RenderContext context, float x, float y) {
		super(context, 0, x, y, 40);
		setBackgroundColor(0.2f, 0.2f, 0.2f, 0.8f);
		setLabel("A/B", 0, 0, 0);
	}

	public void setListener(PressListener listener) {
		this.listener = listener;
	}

	@Override
	protected int onSelfTouch(MotionEvent event) {
		int result = super.onSelfTouch(event);
		if (listener != null) {
			int action = event.getActionMasked();
			if (action == MotionEvent.ACTION_DOWN) {
				listener.onPress();
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				listener.onRelease();
			}
		}
		return result;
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
