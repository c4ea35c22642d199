/*
 * Callback that receives the node that was clicked.
 */
package com.valmefen.mcgraphics.view;

public interface SpriteClickListener {
    void onClick(SpriteNode node);
}
