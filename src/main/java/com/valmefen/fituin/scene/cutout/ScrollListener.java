package com.valmefen.fituin.scene.cutout;

/**
 * Hears the cut-out's moving parts: the tool panel turning to another page (tag), and the strokes
 * painted on the mask, in canvas pixels.
 */
public interface ScrollListener {
    void onScroll(int tag, int layer);

    /** A stroke starts (down true) or goes on at x, y. */
    void onDrag(float x, float y, boolean down);

    /** A stroke ended, or the mask changed otherwise. */
    void onUpdate();
}
