/*
 * Lays a translucent panel 200 units tall along the bottom of the header, with four StepButton
 * sliders in a 2×2 grid and a PercentBadge for each. setLevels pushes values into the sliders and
 * badges, and update() moves each badge to its slider's handle. onStep draws a divider and the
 * icon of each slider in state 0. Slider events go straight to the EditListener, since this
 * panel's onClick is empty, and every touch event is reported as handled.
 */
package com.valmefen.fituin.edit;

import android.view.MotionEvent;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.animation.AnimationBuilder;
import com.valmefen.mcgraphics.sprite.SpriteBatch;
import com.valmefen.mcgraphics.view.SpriteClickListener;
import com.valmefen.mcgraphics.view.SpriteNode;

public final class StatsPanel extends SpriteNode implements SpriteClickListener {
	
	/**
	 * The length of iconIds sets the number of sliders and badges, and icon i is drawn beside
	 * slider i.
	 */
	private static final int[] iconIds = new int[] {
		129, 131, 130, 132
	};
	
	private SpriteBatch sprites;
	
	private StepButton[] stepViews = new StepButton[iconIds.length];
	
	private PercentBadge[] labels = new PercentBadge[iconIds.length];
	
	private final EditListener listener;
	
	public StatsPanel(RenderContext renderContext, SpriteNode headerNode, EditListener listener) {
		super(renderContext);
		
		this.listener = listener;
		
		final int H = 200;
		
		// Pins the panel to the header's bottom edge, so a header 1920 tall gives y 1720.
		setRect(0, headerNode.getHeight() - H, headerNode.getWidth(), H);
		
		sprites = renderContext.getTextureBank();
		
		// create an background frame
		
		setBackgroundColor(0.13333334f, 0.13333334f, 0.13333334f, 0.9f);
		// The panel starts transparent, and the show animation's alpha of 1 reveals it.
		setAlphaImmediate(0.0f);
		setShowAnimation(new AnimationBuilder(renderContext).move(0, 0,
				getY() + H + 10, getY() + 0)
				.scale(0.5f, 1.0f).alpha(1.0f, 1.0f).setDuration(300).setDelay(100));
		setHideAnimation(new AnimationBuilder(renderContext).move(0, 0,
				getY() + 0, getY() + H + 10)
				.scale(1.0f, 0.5f).setDuration(300).setDelay(0));
		
		for(int i = 0; i < stepViews.length; ++i) {
			// At width 1080 the sliders sit at (25, 0), (565, 0), (25, 100) and (565, 100), each
			// 530 wide and 100 tall.
			float px = (i % 2) * getWidth() / 2 + 25;
			float py = (i / 2) * getHeight() / 2;
			float w = getWidth() / 2 - 10;
			float h = getHeight() / 2;
			
			stepViews[i] = new StepButton(renderContext, 0 + i, px, py, w, h);
			stepViews[i].setInset(20);
			stepViews[i].setRange(0, 1, 0);
			// Each slider reports to the EditListener directly, not through this panel.
			stepViews[i].setListener(this.listener);
			addChild(stepViews[i], true);
		}
		
		for(int i = 0; i < labels.length; ++i) {
			String key = "S_T_" + i;
			
			labels[i] = new PercentBadge(renderContext, key);
			labels[i].setState(4);
			addChild(labels[i], true);
		}
	}
	
	@Override
	public int dispatchTouchEvent(MotionEvent event) {
		// Children still get the event, but their result is discarded and 1 is returned every
		// time.
		super.dispatchTouchEvent(event);
		
		return 1;
	}
	
	@Override
	protected void onStep(float a) {
		getRenderContext().setColor(a, a, a, a);
		
		sprites.getSprite(8).drawScaled(getWidth() / 2, 0, getWidth() / 32, -1);
		
		for(int i = 0; i < stepViews.length; ++i) {
			// Only sliders in state 0 get an icon, and setSlotCount puts only the first count
			// sliders in that state.
			if(stepViews[i].getState() != 0) {
				continue;
			}
			
			// The icon is drawn 3 units left of the slider, at half its height, at scale 0.8.
			sprites.getSprite(iconIds[i]).drawScaled(stepViews[i].getX() - 3,
					stepViews[i].getY() + stepViews[i].getHeight() / 2, .8f);
		}
	}
	
	/**
	 * Arguments map to indices out of order: resolution goes to 0, drag to 1, tone to 2 and
	 * density to 3, for both sliders and badges.
	 */
	public void setLevels(float tone, float resolution, float drag, float density) {
		stepViews[2].setValue(tone);
		stepViews[0].setValue(resolution);
		stepViews[1].setValue(drag);
		stepViews[3].setValue(density);
		
		labels[2].setPercent(tone);
		labels[0].setPercent(resolution);
		labels[1].setPercent(drag);
		labels[3].setPercent(density);
	}
	
	/**
	 * The index is not range-checked, so anything outside 0..3 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setLabelVisible(int index, boolean visible) {
		if(visible) {
			labels[index].show();
		}
		else {
			labels[index].hide();
		}
	}
	
	/**
	 * Shows the first count sliders and hides the others.
	 */
	public void setSlotCount(int count) {
		for(int i = 0; i < stepViews.length; ++i) {
			// A count of 2 puts sliders 0 and 1 in state 0 and sliders 2 and 3 in state 4; a count
			// of 4 or more reaches all of them.
			stepViews[i].setState(i < count ? 0 : 4);
		}
	}
	
	public void setLevel(int pos, float level) {
		// Changes only the badge text; the slider value stays as it was.
		labels[pos].setPercent(level);
	}
	
	@Override
	public void onClick(SpriteNode sender) {
	}
	
	@Override
	public void update() {
		super.update();
		
		for(int i = 0; i < labels.length; ++i) {
			// The handle's x is added to the slider's x, so each badge follows its handle across
			// the slider, 30 units below the slider's y.
			float px = stepViews[i].getX() + stepViews[i].getHandle().getX();
			
			labels[i].setLocation(px, stepViews[i].getY() + 30);
		}
	}
}
