package com.valmefen.fituin.scene.cutout;

import android.graphics.Bitmap;

import com.valmefen.fituin.bean.Product;

/**
 * Receives the garment made from the cut-out, with where its image sits on screen.
 */
public interface ProductCallback {
    void onProductCreated(Bitmap cutout, float centerX, float centerY, float scale, Product product);
}
