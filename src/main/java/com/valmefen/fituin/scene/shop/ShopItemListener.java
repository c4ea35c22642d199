/*
 * Callbacks from a product item to its screen: one sprite arriving during a preview, all sprites
 * when a preview opens, a check toggle, and the end of a preview.
 */
package com.valmefen.fituin.scene.shop;

import com.valmefen.fituin.bean.Product;
import com.valmefen.mcgraphics.sprite.Sprite;
import com.valmefen.mcgraphics.view.SpriteNode;

public interface ShopItemListener {
    void onSpriteReady(Product model, Sprite sprite, int index);

    void onSpritesReady(Product model, Sprite[] sprites, int index);

    void onItemChecked(SpriteNode item, Product model, boolean checked);

    void onConfirm();
}
