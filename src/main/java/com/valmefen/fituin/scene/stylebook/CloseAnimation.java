/*
 * Collapses a StyleBookCell over the animation's run. If the cell has a listener when it ends, the
 * cell is restored on the GL thread and the listener is told. onStart must run before onUpdate,
 * because the height it records drives both the shrink and the restore.
 */
package com.valmefen.fituin.scene.stylebook;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.animation.Animation;
import com.valmefen.mcgraphics.view.SpriteNode;

/**
 * Collapses the cell's height to 0 while fading it out and pushing it back along z.
 */
final class CloseAnimation extends Animation {

	final StyleBookCell owner;

	float startHeight;

	public CloseAnimation(StyleBookCell cell, RenderContext renderer) {

		super(renderer);
		this.owner = cell;

	}

	@Override
	protected void onStart() {

		super.onStart();
		startHeight = owner.getHeight();
	}

	@Override
	protected void onUpdate(SpriteNode node, float interpolatedTime) {

		// At interpolatedTime 0.25 with startHeight 400, the height becomes 300, alpha 0.75 and z
		// -250.
		owner.setRect
				(owner.getX(), owner.getY(), owner.getWidth(),
						startHeight * (1.0f - interpolatedTime));
		owner.setAlphaImmediate(1.0f - interpolatedTime);
		owner.setZ(-1000.0f * interpolatedTime, false);
	}

	@Override
	protected void onEnd() {

		super.onEnd();
		if (owner.listener != null) {

			owner.getRenderContext().postToGl(new Runnable() {

				@Override
				public void run() {

					// 애니메이션으로 바뀐 값을 원래대로 되돌린다.
					owner.setAlphaImmediate(1);
					owner.setZ(0f, true);
					owner.setRect(0f, 0f, owner.getWidth(), startHeight);

					owner.listener.onStyleBookItemClick(owner, owner.styleBook);
				}
			});
		}
	}

}
