package com.valmefen.mcgraphics.view;

/**
 * Told when a node's show animation has ended.
 */
public interface EndListener {
    void onEnd();
}
