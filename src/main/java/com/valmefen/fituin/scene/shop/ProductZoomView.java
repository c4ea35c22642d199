/*
 * Shows a model photo zoomed in on the fitted region and places tried-on product images over it.
 * fitToSprite must run first: it sets the photo, derives eight corner points from the fitting
 * model and zooms to a box around them. showProduct then uses those corners to position a pulsing
 * ZoomInImageView child. render turns scissoring on only around its own drawing, and clearImage
 * drops every overlay.
 */
package com.valmefen.fituin.scene.shop;

import android.graphics.PointF;
import android.graphics.RectF;

import com.valmefen.fituin.bean.Product;
import com.valmefen.fituin.model.FittingModel;
import com.valmefen.fituin.scene.fitting.Bounds;
import com.valmefen.fituin.util.AppUtils;
import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.sprite.Sprite;
import com.valmefen.mcgraphics.view.CgImageView;
import com.valmefen.mcgraphics.view.CgZoomView;

public final class ProductZoomView extends CgZoomView {

	private CgImageView imageView;
	private PointF[] corners;

	public ProductZoomView(RenderContext context, float width, float height) {
		super(context, 0, 0, width, height);
		imageView = new CgImageView(context);
	}

	/**
	 * If tryOnBounds returns null, the prepared clone is discarded and nothing is shown. Otherwise
	 * the Bounds fields are reused: left and top give the position, right the scale and bottom the
	 * rotation.
	 */
	public final void showProduct(int layer, Product product, Sprite image) {
		ZoomInImageView clone = new ZoomInImageView(this, getRenderContext(), image);
		clone.prepare();
		Bounds clip = AppUtils.tryOnBounds(imageView, corners, layer, product);
		if(clip != null) {
			imageView.addChild(clone, true);
			clone.setLocation(clip.left, clip.top);
			clone.setScaleImmediate(clip.right);
			clone.setRotationZImmediate(clip.bottom);
		}
	}

	public final void fitToSprite(Sprite image, FittingModel definition) {

		imageView.setImage(image, true);
		// corners must hold at least eight points, because the loop below reads indices 0 to 7.
		corners = AppUtils.modelPoints(definition, image);

		float imageWidth = image.getWidth();
		float imageHeight = image.getHeight();
		// Bounding box of the corner points
		float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = Float.MIN_VALUE, bottom = Float.MIN_VALUE;
		for(int i = 0; i < 8; i++) {
			left = Math.min(left, corners[i].x);
			top = Math.min(top, corners[i].y);
			right = Math.max(right, corners[i].x);
			bottom = Math.max(bottom, corners[i].y);
		}

		// Enlarge the box, raise it slightly and clamp it to the image
		float clipWidth = (right - left) * 1.7f, clipHeight = (bottom - top) * 1.2f;
		float centerX = (right + left) / 2, centerY = (bottom + top) / 2;
		left = Math.max(centerX - clipWidth / 2, 0);
		top = Math.max(centerY - clipHeight / 2 - clipHeight * 0.1f, 0);
		right = Math.min(centerX + clipWidth / 2, imageWidth);
		bottom = Math.min(centerY + clipHeight / 2, imageHeight);
		RectF clip = new RectF(left, top, right, bottom);

		float areaWidth = getWidth(), areaHeight = getHeight();
		// This is the image height when it is scaled to the full area width. For example, a
		// 500x750 image in a 1000-wide area gives 1500. The viewport is centred vertically on it.
		float lockedHeight = areaWidth * imageHeight / imageWidth;
		setRect(0, 0, areaWidth, areaHeight);
		setViewport(0, (areaHeight - lockedHeight) / 2, areaWidth, lockedHeight);
		clearContent();
		setContent(imageView);
		zoomTo(clip.left, clip.top, clip.right, clip.bottom);
	}

	@Override
	public final void render(float alpha) {
		setScissor(true);
		super.render(alpha);
		setScissor(false);
	}

	/**
	 * Remove any currently displayed image.
	 */
	public final void clearImage() {
		imageView.removeAllChildren();
	}
}
