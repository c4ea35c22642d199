/*
 * Draws a reset button from a sprite and the localized reset label, slides it in sideways on show
 * and out on hide, and lays a grey rounded highlight over it whose strength follows pressLevel.
 */
package com.valmefen.fituin.edit;

import com.valmefen.fituin.R;
import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.animation.AnimationBuilder;
import com.valmefen.mcgraphics.view.TextButton;

public final class ResetButton extends TextButton {
	
	public ResetButton(RenderContext renderContext, float x, float y) {
		super(renderContext, 0, x, 160, 100, 80, 50, 40);
		
		setText(getContext().getString(R.string.editor_reset), 26);
		
		// The x goes from -100 to 100 with a 300 delay, so the button arrives after the panels
		// that start at delay 100.
		setShowAnimation(
				new AnimationBuilder(renderContext).moveX(-100, 100)
				.scale(0.5f, 1.0f).alpha(1.0f, 1.0f).setDuration(300).setDelay(300));
		setHideAnimation(
				new AnimationBuilder(renderContext).moveX(100, -100)
				.scale(1.0f, 0.5f).setDuration(300).setDelay(0));
	}
	
	@Override
	protected void onStep(float a) {
		getRenderContext().setColor(a, a, a, a);
		
		getRenderContext().getTextureBank().getSprite(135).draw(0, contentOffsetY);
		// The label is drawn at (17, -3), offset from the sprite that is drawn at (0,
		// contentOffsetY).
		getTextSprite().draw(17, -3);
		
		if(pressLevel > 0) {
			// The overlay strength is pressLevel × a × 0.3, so a full press at full alpha gives
			// 0.3 on all four channels.
			float fg = pressLevel * a * 0.3f;
			
			getRenderContext().setColor(fg, fg, fg, fg);
			
			getRenderContext().fillRoundRect(0, -3, 144, 76, 38);
		}
	}
}
