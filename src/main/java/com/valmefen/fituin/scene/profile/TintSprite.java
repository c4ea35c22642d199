/*
 * Shows a one-shot burst of a sprite at a point. The burst grows from half size to three times
 * size and fades from 0.8 to 0 over 500 ms, then the node removes itself from its parent.
 */
package com.valmefen.fituin.scene.profile;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.animation.AnimationBuilder;
import com.valmefen.mcgraphics.animation.AnimationListener;
import com.valmefen.mcgraphics.sprite.Sprite;
import com.valmefen.mcgraphics.view.SpriteNode;

final class TintSprite extends SpriteNode {
	private Sprite sprite;

	public TintSprite(final BodyScanView scene, RenderContext context, float x, float y, Sprite _sprite) {
		// The anchor is the sprite's centre, so scaling grows the burst around the given point.
		super(context, x, y, _sprite.getWidth(), _sprite.getHeight(), _sprite.getWidth() / 2.0f, _sprite.getHeight() / 2.0f);

		setLocation(x, y);
		AnimationBuilder builder = new AnimationBuilder(context);
		builder.scale(0.5f, 3.0f).alpha(0.8f, 0.0f).setDuration(500);
		builder.setListener(new AnimationListener() {
			@Override
			public void onAnimationEnd() {
				// The node detaches itself once the animation ends, so each burst is drawn only
				// once.
				getParent().removeChild(TintSprite.this);
			}

			@Override
			public void onAnimationStart() {
			}
		});
		
		setShowAnimation(builder);

		sprite = _sprite;
	}

	@Override
	protected void onStep(float alpha) {
		// The tint's colour channels are multiplied by alpha, so it fades together with the node.
		getRenderContext().setColor(60.0f * alpha / 255.0f, 105.0f * alpha / 255.0f, 168.0f * alpha / 255.0f, alpha);
		sprite.draw(0, 0);
	}
}
