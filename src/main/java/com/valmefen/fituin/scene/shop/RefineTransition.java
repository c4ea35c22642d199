package com.valmefen.fituin.scene.shop;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.animation.Tween;
import com.valmefen.mcgraphics.view.SpriteNode;

/**
 * Opens or closes the refine popup; closing runs the same curve with progress reversed.
 */
final class RefineTransition extends Tween {

	private boolean closing;
	private RefinePopup popup;
	private int step = 0;

	public RefineTransition(RefinePopup inner, RenderContext context, boolean reverse) {
		super(context, 0, 1.0f);
		popup = inner;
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
			popup.currentX = popup.targetX = popup.baseWidth;
			popup.currentY = popup.targetY = popup.baseHeight;
			popup.setLocation(popup.anchorX, popup.anchorY);
			popup.setRect(popup.anchorX, popup.anchorY, popup.baseWidth, popup.baseHeight);
		}
		else {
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

		// The base tween runs three times faster and caps at 1. Example: progress 0.2 gives 0.6.
		super.onUpdate(target, progress * 3 > 1.0f ? 1.0f : progress * 3);

		if(closing) {
			// When closing, geometry reaches its start values at 80% of the time and then holds.
			// Example: t=0.5 gives 0.3.
			progress -= 0.2f;
			if(progress < 0.0f) {
				progress = 0.0f;
			}
		}

		float brightnessBase = popup.sliderBase;
		popup.sliderTarget = brightnessBase + (1.0f - brightnessBase) * progress;

		float sizeBase = popup.baseWidth / 2;
		popup.widthTarget = sizeBase + (popup.titleX - sizeBase) * progress;
		sizeBase = popup.baseHeight / 2;
		popup.heightTarget = sizeBase + (popup.titleY - sizeBase) * progress;
		popup.dimTarget = progress;

		float targetWidth = popup.panelX;
		float targetHeight = popup.panelY;
		float anchorWidth = popup.panelWidth;
		float anchorHeight = popup.panelHeight;

		// Phases: [0,0.6) move and widen, [0.6,0.7) hold, [0.7,1] ease the height. step keeps a
		// reached phase running when one frame jumps past its range.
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
			targetWidth = popup.anchorX + (targetWidth - popup.anchorX) * newProgress;
			targetHeight = popup.anchorY + (targetHeight - popup.anchorY) * newProgress;
			anchorWidth = popup.baseWidth + (anchorWidth - popup.baseWidth) * newProgress;
			// Height follows the base aspect ratio of the current width. Example: base 200x100
			// widened to 400 gives 200.
			anchorHeight = popup.baseHeight + (popup.baseHeight * anchorWidth / popup.baseWidth - popup.baseHeight) * newProgress;
			popup.setPosition(targetWidth, targetHeight, false);
			popup.targetX = anchorWidth;
			popup.targetY = anchorHeight;
		}
		else {
			progress -= 0.6f;
			if(progress >= 0.0f && (progress < 0.1f || step == 1)) {

				// Hold the aspect-locked height briefly
				if(progress >= 0.1f) {
					step = 2;
				}
				float lockedHeight = popup.baseHeight * anchorWidth / popup.baseWidth;
				lockedHeight += 0.0f * (anchorHeight - lockedHeight);
				popup.setPosition(targetWidth, targetHeight, false);
				popup.targetX = anchorWidth;
				popup.targetY = lockedHeight;
			}
			else {
				progress -= 0.1f;
				if(progress >= 0.0f && (progress <= 0.3f || step == 2)) {

					// Ease the height to its final value
					progress = progress / 0.3f;
					float finalProgress = (float) Math.sin((progress > 1.0f ? 1.0f : progress) * Math.PI / 2);
					float rearHeight = popup.baseHeight * anchorWidth / popup.baseWidth;
					rearHeight += finalProgress * (anchorHeight - rearHeight);
					popup.setPosition(targetWidth, targetHeight, false);
					popup.targetX = anchorWidth;
					popup.targetY = rearHeight;
				}
				else if(closing) {
					step = 0;
				}
			}
		}
	}

	@Override
	protected final void onEnd() {
		super.onEnd();
		// Opening snaps to exact final targets whatever the last frame's time was. Closing keeps
		// the values from the last apply.
		if(!closing) {
			popup.dimTarget = 1.0f;
			popup.sliderTarget = 1.0f;
			popup.widthTarget = popup.titleX;
			popup.heightTarget = popup.titleY;
			popup.targetX = popup.panelWidth;
			popup.targetY = popup.panelHeight;
		}
	}
}
