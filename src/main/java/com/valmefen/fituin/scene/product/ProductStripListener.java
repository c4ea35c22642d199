package com.valmefen.fituin.scene.product;

import com.valmefen.fituin.bean.Product;

/**
 * Told when a product of a ProductStripView is tapped.
 */
public interface ProductStripListener {
    void onStripItemClick(Product product);
}
