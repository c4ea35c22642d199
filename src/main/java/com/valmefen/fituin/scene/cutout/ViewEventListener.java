package com.valmefen.fituin.scene.cutout;

import com.valmefen.mcgraphics.view.SpriteNode;

/**
 * Hears the tool panel's buttons; the button's layer tells the tool.
 */
public interface ViewEventListener {
    void onViewEvent(SpriteNode view);
}
