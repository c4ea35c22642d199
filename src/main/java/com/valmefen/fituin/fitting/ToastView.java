package com.valmefen.fituin.fitting;

import android.graphics.RectF;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.view.SpriteNode;

/**
 * Full-screen overlay the renderer shows through showToast: the screen dims and a panel is
 * drawn upright for the way the device is held. While it is shown the renderer takes no touches.
 */
public final class ToastView extends SpriteNode
{
	private float centerX, centerY;
	private boolean sideways;

	public ToastView(RenderContext context) {
		super(context);
		setRect(0, 0, context.getDesignWidth(), context.getDesignHeight());
		setBackgroundColor(0, 0, 0, 0.3f);
	}

	/**
	 * A null area centres the panel on the screen. Orientation is in degrees, 0 to 359.
	 */
	public final void showAt(boolean show, int orientation, RectF area) {
		if (show) {
			centerX = area == null ? getWidth() / 2 : area.centerX();
			centerY = area == null ? getHeight() / 2 : area.centerY();
			int rotation = ((orientation + 45) / 90) * 90 % 360;
			sideways = rotation == 90 || rotation == 270;
			show();
		} else
			hide();
	}

	@Override
	protected final void onStep(float alpha) {
		getRenderContext().setColor(0.95f * alpha, 0.95f * alpha, 0.95f * alpha, 0.95f * alpha);
		getRenderContext().fillRoundRect(centerX, centerY, sideways ? 160 : 280, sideways ? 280 : 160, 24);
	}
}
