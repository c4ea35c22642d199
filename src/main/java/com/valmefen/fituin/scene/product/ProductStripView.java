/*
 * Shows, in equal-width slots across the full design width, the list images of the first products
 * of a shared list, one product per slot. Each update compares every slot's product by identity
 * with the list entry at the same index and reloads that slot's image only when they differ.
 * onStep draws a background quad and then each loaded image, scaled to fit its slot. A tap is
 * reported for the slot under the finger, and release drops every image so that the next update
 * loads them again.
 */
package com.valmefen.fituin.scene.product;

import android.view.MotionEvent;

import com.valmefen.fituin.bean.ImgUrl;
import com.valmefen.fituin.bean.Product;
import com.valmefen.fituin.image.ImageCacheUtil;
import com.valmefen.fituin.image.ProductSpriteSet;
import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.sprite.Sprite;
import com.valmefen.mcgraphics.view.SpriteNode;

import java.util.ArrayList;

/**
 * A row of slots showing the list images of the first products of a list, which it follows as the
 * list changes. A tap on a filled slot reports its product.
 */
public class ProductStripView extends SpriteNode {
    /**
     * Kept by reference and read on every update, so when the caller adds, removes or reorders
     * items, the strip follows on the next update.
     */
    private final ArrayList<Product> products;
    private final ProductStripListener listener;
    /**
     * shown[i] is the product slot i displays, or null for an empty slot. images[i] is created the
     * first time slot i changes and is then reused.
     */
    private final Product[] shown;
    private final ProductSpriteSet[] images;

    public ProductStripView(RenderContext context, ArrayList<Product> products, int slots, float height, ProductStripListener listener) {
        super(context, 0, 0, context.getDesignWidth(), height);
        this.products = products;
        this.listener = listener;
        shown = new Product[slots];
        images = new ProductSpriteSet[slots];
    }

    @Override
    public void update() {
        super.update();
        for (int i = 0; i < shown.length; i++) {
            // Slots past the end of the list get null, which empties them when the list shrinks.
            final Product product = i < products.size() ? products.get(i) : null;
            if (product == shown[i]) {
                continue;
            }
            shown[i] = product;
            if (images[i] == null) {
                images[i] = new ProductSpriteSet(getRenderContext());
            }
            final ImgUrl image = product != null ? product.BR_PRD_LIST_IMG : null;
            // An empty slot, or a product without a list image, gets the same empty load that
            // ProductItemView uses to drop its images.
            if (image == null) {
                images[i].loadImage(0, null, false, null, 0, 0, 0);
            } else {
                images[i].loadImage(2, image.SRC, true, ImageCacheUtil.getCachePath(image.SRC), image.WIDTH, image.HEIGHT, 0);
            }
        }
    }

    @Override
    protected void onStep(float alpha) {
        // Every slot has the same width; for example, a width of 720 with 4 slots gives 180 per
        // slot.
        final float slot = getWidth() / shown.length;
        getRenderContext().setColor(alpha, alpha, alpha, alpha);
        getRenderContext().drawQuad(0, 0, getWidth(), getHeight());
        for (int i = 0; i < shown.length; i++) {
            final Sprite sprite = shown[i] != null ? images[i].getSprite() : null;
            if (sprite != null) {
                // Fits the sprite inside both the slot width and the strip height, at 90%; for
                // example, slot 180, height 120 and sprite 400x300 give min(0.45, 0.4) * 0.9 =
                // 0.36.
                final float scale = 0.9f * Math.min(slot / sprite.getWidth(), getHeight() / sprite.getHeight());
                // Offsets the draw point by the sprite's own offset, so that the sprite's middle
                // lands on the slot's centre whatever its anchor.
                sprite.drawScaled(slot * i + slot / 2 - (sprite.getWidth() / 2 - sprite.getOffsetX()) * scale,
                        getHeight() / 2 - (sprite.getHeight() / 2 - sprite.getOffsetY()) * scale, scale);
            }
        }
    }

    @Override
    protected int onSelfTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // An x at or past the right edge gives an index of shown.length or more, which the
            // range check below rejects.
            final int i = (int) (event.getX() / (getWidth() / shown.length));
            if (i >= 0 && i < shown.length && shown[i] != null && listener != null) {
                listener.onStripItemClick(shown[i]);
            }
        }
        // Returns 1 for every action, not only for the UP that reports a tap.
        return 1;
    }

    /**
     * Drops the loaded images.
     */
    public void release() {
        for (int i = 0; i < images.length; i++) {
            if (images[i] != null) {
                images[i].destroy();
                images[i] = null;
            }
            // Clearing shown makes the next update treat every slot holding a product as changed,
            // so its image is loaded again.
            shown[i] = null;
        }
    }
}
