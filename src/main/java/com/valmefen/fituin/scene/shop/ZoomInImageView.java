/*
 * An overlay image that starts a 500 ms PulseAnimation on its first update once its parent belongs
 * to a scene. The animation is seeded with the scale the image has at that moment. The flag makes
 * this happen only once.
 */
package com.valmefen.fituin.scene.shop;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.sprite.Sprite;
import com.valmefen.mcgraphics.view.CgImageView;

final class ZoomInImageView extends CgImageView {

	private boolean animated = false;
	private ProductZoomView owner;

	public ZoomInImageView(ProductZoomView outer, RenderContext context, Sprite image) {
		super(context, image);
		owner = outer;
	}

	@Override
	public final void update() {
		if(!animated && getParent().getScene() != null) {
			animated = true;
			playAnimation(new PulseAnimation(owner, getRenderContext(), getScale()), 500, 0);
		}
		super.update();
	}
}
