/*
 * Animates a button's dismissal over one run. In the first half, dismissProgress rises from 0 to 1
 * to fade the sprite. In the second half, the button's width shrinks linearly to 0. At the end, if
 * the button has a listener, a GL-thread task restores the width and progress and then reports
 * onItemReleased.
 */
package com.valmefen.fituin.scene.fitting;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.animation.Animation;
import com.valmefen.mcgraphics.view.SpriteNode;

/**
 * 아이템 삭제 애니메이션.
 * 
 */
final class ItemRemoveAnimation extends Animation {
	final FittingItemButton button;
	float startScale;
	
	/**
	 * 생성자.
	 * @param button 애니메이션 대상이 되는 아이템 버튼.
	 */
	public ItemRemoveAnimation(FittingItemButton button, RenderContext g) {
		super(g);
		this.button = button;
	}

	@Override
	protected final void onStart() {
		super.onStart();
		// Holds the starting width, which is used both for shrinking and for restoring afterwards.
		startScale = button.getWidth();
	}

	@Override
	protected final void onUpdate(SpriteNode target, float position) {
		// Position 0.25 gives progress 0.5; position 0.75 gives half the starting width.
		button.dismissProgress = position / 0.5f;
		
		if (button.dismissProgress > 1) {
			button.dismissProgress = 1;
		}
		
		if (position > 0.5f) {
			button.setRect(button.getX(), button.getY(),
					(1 - (position - 0.5f)/0.5f) * startScale,
					button.getHeight());
		}
	}

	@Override
	protected final void onEnd() {
		super.onEnd();
		
		if (button.listener != null) {
			button.getRenderContext().postToGl(new Runnable() {
				
				@Override
				public final void run() {
					button.setRect(0, 0, startScale, button.getHeight());
					button.dismissProgress = 0;
					button.listener.onItemReleased(button, button.product, null);
				}
			});
		}
	}
}
