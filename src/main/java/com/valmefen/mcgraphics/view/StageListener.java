/*
 * Receives SpriteStage notices when children are added, removed, selected or deselected.
 */
package com.valmefen.mcgraphics.view;

public interface StageListener {
    void onChildAdded(SpriteNode child);
    
    void onChildRemoved(SpriteNode child, boolean disposed);
    
    void onChildSelected(SpriteNode child, boolean selected);
}
