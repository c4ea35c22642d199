/*
 * Shows a sprite badge tinted from the frame alpha, with a centred text label drawn past its top
 * edge that shows a rounded percentage. setPercent renders the label into its offscreen buffer
 * again only when the rounded value changes, and destroy releases that buffer.
 */
package com.valmefen.fituin.edit;

import android.graphics.Paint;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.animation.AnimationBuilder;
import com.valmefen.mcgraphics.sprite.OffscreenBuffer;
import com.valmefen.mcgraphics.view.CgImageView;

public final class PercentBadge extends CgImageView {
	
	/**
	 * Starting at Integer.MIN_VALUE means the first setPercent renders, unless its rounded value
	 * happens to be that same sentinel.
	 */
	private int lastPercent = Integer.MIN_VALUE;
	
	private OffscreenBuffer label;
	
	public PercentBadge(RenderContext renderContext, String key) {
		super(renderContext);
		
		setImage(renderContext.getTextureBank().getSprite(124), true);
		
		setShowAnimation(new AnimationBuilder(renderContext).alpha(0, 1).scale(1, 1).setDuration(100).setDelay(0));
		setHideAnimation(new AnimationBuilder(renderContext).alpha(1, 0).scale(1, 1).setDuration(100).setDelay(0));
		
		label = OffscreenBuffer.create(renderContext, key, 19, Paint.Align.CENTER, true, false, false);
	}
	
	@Override
	protected void onStep(float a) {
		super.onStep(a);
		
		getRenderContext().setColor(a, a, a, a);
		
		// The label sits at y = -getHeight()/2 - 5, five units past the image's half height.
		label.draw(0, -getHeight() / 2 - 5);
	}
	
	@Override
	protected void drawImage(float x, float y, float w, float h, float a) {
		// Every channel is scaled by a, so a fade dims the tint evenly, with red at a, green at
		// 206a/255 and blue at 52a/255.
		getRenderContext().setColor(a, 206 * a / 255, 52 * a / 255, a);
		
		getSprite().drawScaled(x, y, w, h);
	}
	
	public void setPercent(float rate) {
		// For example, a rate of 0.347 becomes 34.7, which rounds to 35 and gives the label "35%".
		int percent = Math.round(rate * 100);
		
		if(lastPercent != percent) {
			lastPercent = percent;
			
			label.setText(lastPercent + "%");
		}
	}
	
	@Override
	public void destroy() {
		super.destroy();
		
		// Nulling the field means a second destroy call skips the release.
		if(label != null) {
			label.release();
			label = null;
		}
	}
}
