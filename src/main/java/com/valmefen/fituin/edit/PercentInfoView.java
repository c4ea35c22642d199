/*
 * Stacks two text images, a title at y -30 and a value at y 30, each rendered into its own
 * offscreen buffer. showPercent and showAmount change the title only when the key changes, and the
 * value when the number or the display mode changes. A title change sets dirty so the next show()
 * replays the title's PulseAnimation. show() then either snaps the children to state 0 or restarts
 * the animated show.
 */
package com.valmefen.fituin.edit;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.sprite.OffscreenBuffer;
import com.valmefen.mcgraphics.view.CgImageView;
import com.valmefen.mcgraphics.view.SpriteNode;

public final class PercentInfoView extends SpriteNode {
	
	private String lastKey;
	
	/**
	 * A sentinel that makes the first value call render.
	 */
	private int lastValue = Integer.MIN_VALUE;
	
	/**
	 * Whether the value shows as an amount (showAmount) rather than a percent.
	 */
	private boolean amountShown = false;
	
	/**
	 * Set whenever the title text changes, and cleared at the end of each show() that gets past
	 * its state check.
	 */
	private boolean dirty = false;
	
	private OffscreenBuffer titleSprite, valueSprite;
	
	private CgImageView titleView, valueView;
	
	public PercentInfoView(RenderContext context) {
		super(context);
		
		titleSprite = OffscreenBuffer.create(context, "P_D_T", 50);
		valueSprite = OffscreenBuffer.create(context, "P_D_P", 50);
		
		titleView = new CgImageView(context, titleSprite);
		titleView.setLocation(0, -30);
		valueView = new CgImageView(context, valueSprite);
		valueView.setLocation(0, 30);
		
		addChild(titleView, true);
		addChild(valueView, true);
		
		titleView.setShowAnimation(new PulseAnimation(this, context).setDuration(150));
	}
	
	public void showPercent(String key, int percent) {
		// A null key is ignored whole, so the value is not updated either.
		if(key == null) {
			return;
		}
		
		if(!key.equals(lastKey)) {
			lastKey = key;
			
			titleSprite.setText(key);
			titleView.onRefresh();
			
			dirty = true;
		}
		
		// The mode flag forces a redraw on a switch: showAmount(k, 40) followed by showPercent(k,
		// 40) has the same lastValue, but amountShown is true, so the text changes to "40%".
		if(lastValue != percent || amountShown) {
			lastValue = percent;
			amountShown = false;
			
			valueSprite.setText(percent + "%");
			valueView.onRefresh();
		}
	}
	
	/**
	 * Shares lastValue with showPercent; a value equal to the last amount shown is not redrawn.
	 */
	public void showAmount(String key, int tenThousandWon) {
		if(key == null) {
			return;
		}
		
		if(!key.equals(lastKey)) {
			lastKey = key;
			
			titleSprite.setText(key);
			titleView.onRefresh();
			
			dirty = true;
		}
		
		if(lastValue != tenThousandWon || !amountShown) {
			lastValue = tenThousandWon;
			amountShown = true;
			
			// Integer arithmetic: a value of 4 gives (500000 + 10000) / 100 = 5100, shown as
			// "5100K", and 0 gives "5000K".
			valueSprite.setText((500 * 1000 + tenThousandWon * 2500) / 100 + "K");
			valueView.onRefresh();
		}
	}
	
	@Override
	public void destroy() {
		super.destroy();
		
		if(titleSprite != null) {
			titleSprite.release();
			titleSprite = null;
		}
		
		if(valueSprite != null) {
			valueSprite.release();
			valueSprite = null;
		}
	}
	
	@Override
	public void show() {
		// Unless the state is 4 the call returns at once and dirty is left set.
		if(getState() != 4) {
			return;
		}
		
		// only restart the pulse when the title changed
		if(isAnimating() && !dirty) {
			// While an animation is still running and the title has not changed, the view and both
			// children go straight to state 0.
			setState(0);
			titleView.setState(0);
			valueView.setState(0);
		}
		else {
			// Otherwise the view restarts its animated show; the title is put in state 4 and shown
			// so its pulse plays, and the value goes to state 0 at once.
			setState(4);
			
			super.showAnimated(150, 0);
			
			titleView.setState(4);
			titleView.show();
			valueView.setState(0);
		}
		
		dirty = false;
	}
}
