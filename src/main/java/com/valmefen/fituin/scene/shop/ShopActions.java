package com.valmefen.fituin.scene.shop;

/**
 * Told by the shop's ProductListView when the list comes on screen and when it leaves.
 */
public interface ShopActions {
    void onShow();

    void onHide();
}
