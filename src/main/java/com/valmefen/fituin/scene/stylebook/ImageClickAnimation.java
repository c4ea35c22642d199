package com.valmefen.fituin.scene.stylebook;

import android.view.MotionEvent;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.animation.AnimationBuilder;
import com.valmefen.mcgraphics.animation.AnimationListener;
import com.valmefen.mcgraphics.view.CgImageView;
import com.valmefen.mcgraphics.view.SpriteNode;

/**
 * A style book image shown full screen over a dark backdrop: it grows from its place in the cell,
 * and a tap shrinks it back and removes the view.
 */
public final class ImageClickAnimation extends SpriteNode {

	private final CgImageView image;
	private final float fromX, fromY, fromScale;
	private boolean closing;

	public ImageClickAnimation(RenderContext renderer, CgImageView source, StyleBookItemListener listener) {

		super(renderer, 0, 0, renderer.getDesignWidth(), renderer.getDesignHeight());
		setBackgroundColor(0, 0, 0, 0.85f);

		// The image starts over the source view: same centre, scaled to the source's width.
		fromScale = source.getWidth() / getWidth();
		fromX = source.getScreenX() - source.getAnchorX() + source.getWidth() / 2f;
		fromY = source.getScreenY() - source.getAnchorY() + source.getHeight() / 2f;
		image = new CgImageView(renderer, fromX, fromY, getWidth(), getHeight(), getWidth() / 2f, getHeight() / 2f);
		image.setImage(source.getSprite(), false);
		addChild(image, true);

		setState(4);
		showAnimated(250, 0);
		image.playAnimation(new AnimationBuilder(renderer).move(fromX, getWidth() / 2f, fromY, getHeight() / 2f)
				.scale(fromScale, 1f), 250, 0);
	}

	/**
	 * Shrinks the image back into the cell, then removes this view.
	 */
	void close() {

		if (closing) {
			return;
		}
		closing = true;
		// The backdrop outlasts the image, so this view still updates when the image ends.
		hideAnimated(300, 0);
		AnimationBuilder back = new AnimationBuilder(getRenderContext()).moveTo(fromX, fromY);
		back.scale(1f, fromScale).setListener(new AnimationListener() {

			@Override
			public void onAnimationStart() {
			}

			@Override
			public void onAnimationEnd() {
				if (getParent() != null) {
					getParent().removeChild(ImageClickAnimation.this);
				}
			}
		});
		image.playAnimation(back, 250, 0);
	}

	@Override
	protected int onSelfTouch(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_UP) {
			close();
		}
		return 1;
	}
}
