/*
 * Draws a round button as a disc in the current state colour with an icon sprite over it. The
 * style number picks the normal colour and the icon, and for the default style also the pressed
 * colour.
 */
package com.valmefen.fituin.scene.fitting;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.sprite.Sprite;
import com.valmefen.mcgraphics.view.CgButton;
import com.valmefen.mcgraphics.view.CgButton.ButtonState;

public final class StyleButton extends CgButton {
	private Sprite icon;

	private int style = 0;

	public StyleButton(RenderContext context, int id, float cx, float cy, float scale, int style) {
		super(context, 1);

		// An 80×80 box anchored at its centre (40, 40), so (cx, cy) is the button's middle.
		setBounds(cx, cy, 80, 80, 40, 40);

		setStyle(style);

		setScaleImmediate(scale);
		setPressEffect(true);
	}

	@Override
	protected void onStep(float alpha) {
		// The value read is contentOffsetY, the vertical offset at which the disc and icon are
		// drawn.
		float scale = this.contentOffsetY;

		// A disc in the state colour at the content offset, with the style's icon over it.
		applyStateColor(alpha);
		// Radius 28 leaves a margin inside the 80-unit box.
		getRenderContext().fillCircle(0, scale, 28);

		// A white tint scaled by alpha, so the icon keeps its own colours and only fades.
		getRenderContext().setColor(alpha, alpha, alpha, alpha);
		icon.drawScaled(0, scale, 1);
	}

	// colours and icon depend on the style
	public void setStyle(int s) {
		style = s;
		// Styles 1 and 2 set only the NORMAL colour. Any other value, including the default 0,
		// also sets a PRESSED colour.
		if (style == 1) {
			setStateColor(ButtonState.NORMAL, 1, 0.80784315f, 0.20392157f, 1);
			icon = getRenderContext().getTextureBank().createSprite(82);
		} else if (style == 2) {
			setStateColor(ButtonState.NORMAL, 0.23529412f, 0.4117647f, 0.65882355f, 1);
			icon = getRenderContext().getTextureBank().createSprite(83);
		} else {
			setStateColor(ButtonState.NORMAL, 1, 0.21568628f, 0.0627451f, 1);
			setStateColor(ButtonState.PRESSED, 0.9529412f, 0.7411765f, 0.6156863f, 1);
			icon = getRenderContext().getTextureBank().createSprite(75);
		}
	}
}
