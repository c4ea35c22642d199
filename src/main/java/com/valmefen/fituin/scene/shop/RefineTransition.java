/*
 * Animates the refine popup from its anchor rectangle out to its panel rectangle, or back when
 * closing, by writing the popup's target fields. Progress runs in three phases. From 0 to 0.6 the
 * popup moves and widens on a cosine ease, keeping its base aspect ratio. From 0.6 to 0.7 it holds
 * that aspect-locked height. From 0.7 to 1 the height eases to the panel height along a sine.
 * While opening, step makes each phase run at least once in order even if a frame jumps past a
 * boundary. Title scale, title position and dim level follow progress linearly.
 */
package com.valmefen.fituin.scene.shop;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.animation.Tween;
import com.valmefen.mcgraphics.view.SpriteNode;

final class RefineTransition extends Tween {

	private boolean closing;
	private RefinePopup popup;
	private int step = 0;

	public RefineTransition(RefinePopup outer, RenderContext context, boolean reverse) {
		super(context, 0, 1.0f);
		popup = outer;
		closing = reverse;
	}

	@Override
	public final float interpolate(float interpolatedTime) {
		return interpolatedTime;
	}

	@Override
	protected final void onStart() {
		super.onStart();
		if(!closing) {
			popup.currentWidth = popup.targetWidth = popup.baseWidth;
			popup.currentHeight = popup.targetHeight = popup.baseHeight;
			popup.setLocation(popup.anchorX, popup.anchorY);
			popup.setRect(popup.anchorX, popup.anchorY, popup.baseWidth, popup.baseHeight);
		}
		else {
			// Closing starts at the last phase and hides the lists and buttons first.
			step = 2;
			popup.brandList.hideAnimated(100, 0);
			popup.categoryList.hideAnimated(100, 0);
			popup.closeButton.hideAnimated(100, 0);
			popup.clearButton.hideAnimated(100, 0);
			popup.doneButton.hideAnimated(100, 0);
		}
	}

	@Override
	protected final void onUpdate(SpriteNode target, float interpolatedTime) {
		float progress = closing ? 1.0f - interpolatedTime : interpolatedTime;

		// The base tween receives progress tripled and capped at 1, so it finishes in the first
		// third. For example, 0.2 becomes 0.6.
		super.onUpdate(target, progress * 3 > 1.0f ? 1.0f : progress * 3);

		if(closing) {
			// The 0.2 shift with a floor at 0 makes the closing popup reach its anchor size by 80
			// percent of the run.
			progress -= 0.2f;
			if(progress < 0.0f) {
				progress = 0.0f;
			}
		}

		float startScale = popup.titleStartScale;
		popup.titleTargetScale = startScale + (1.0f - startScale) * progress;

		// The title moves from the popup's base centre toward titleEnd.
		float titleStart = popup.baseWidth / 2;
		popup.titleTargetX = titleStart + (popup.titleEndX - titleStart) * progress;
		titleStart = popup.baseHeight / 2;
		popup.titleTargetY = titleStart + (popup.titleEndY - titleStart) * progress;
		popup.dimTarget = progress;

		float x = popup.panelX;
		float y = popup.panelY;
		float width = popup.panelWidth;
		float height = popup.panelHeight;

		if(progress < 0.6f || step == 0) {

			// Move the panel and widen it, keeping the base aspect ratio
			float newProgress = progress / 0.6f;
			if(newProgress > 1.0f) {
				if(!closing) {
					step = 1;
				}
				newProgress = 1.0f;
			}
			newProgress = (float) (1.0f - Math.cos(newProgress * Math.PI / 2));
			x = popup.anchorX + (x - popup.anchorX) * newProgress;
			y = popup.anchorY + (y - popup.anchorY) * newProgress;
			width = popup.baseWidth + (width - popup.baseWidth) * newProgress;
			// Height grows toward the base aspect at the current width rather than toward
			// panelHeight. For example, a 100x50 base at width 300 ends at 150.
			height = popup.baseHeight + (popup.baseHeight * width / popup.baseWidth - popup.baseHeight) * newProgress;
			popup.setPosition(x, y, false);
			popup.targetWidth = width;
			popup.targetHeight = height;
		}
		else {
			progress -= 0.6f;
			if(progress >= 0.0f && (progress < 0.1f || step == 1)) {

				// Hold the aspect-locked height briefly
				if(progress >= 0.1f) {
					step = 2;
				}
				float lockedHeight = popup.baseHeight * width / popup.baseWidth;
				lockedHeight += 0.0f * (height - lockedHeight);
				popup.setPosition(x, y, false);
				popup.targetWidth = width;
				popup.targetHeight = lockedHeight;
			}
			else {
				progress -= 0.1f;
				if(progress >= 0.0f && (progress <= 0.3f || step == 2)) {

					// Ease the height to its final value
					progress = progress / 0.3f;
					float finalProgress = (float) Math.sin((progress > 1.0f ? 1.0f : progress) * Math.PI / 2);
					float easedHeight = popup.baseHeight * width / popup.baseWidth;
					easedHeight += finalProgress * (height - easedHeight);
					popup.setPosition(x, y, false);
					popup.targetWidth = width;
					popup.targetHeight = easedHeight;
				}
				else if(closing) {
					step = 0;
				}
			}
		}
	}

	@Override
	protected final void onEnd() {
		// When opening, every target is set to its final value, in case the last update stopped
		// short of progress 1.
		super.onEnd();
		if(!closing) {
			popup.dimTarget = 1.0f;
			popup.titleTargetScale = 1.0f;
			popup.titleTargetX = popup.titleEndX;
			popup.titleTargetY = popup.titleEndY;
			popup.targetWidth = popup.panelWidth;
			popup.targetHeight = popup.panelHeight;
		}
	}
}
