/*
 * Adapts the style book scene's content list for the item view, creating or reusing StyleBookCell
 * nodes and binding one StyleBook to each.
 */
package com.valmefen.fituin.scene.stylebook;

import com.valmefen.fituin.bean.StyleBook;
import com.valmefen.mcgraphics.view.ItemAdapter;
import com.valmefen.mcgraphics.view.SpriteNode;

/**
 * Exposes scene.content to the list view. The scene is each cell's StyleBookListener and
 * StyleBookItemListener.
 */
final class StyleBookListAdapter extends ItemAdapter {

    private StyleBookScene scene;

    StyleBookListAdapter(StyleBookScene scene) {
        this.scene = scene;
    }

    /**
     * Count and items are read live from scene.content, so the view sees the list as it is
     * whenever it asks.
     */
    @Override
    public int getCount() {
        return scene.content.size();
    }

    @Override
    public Object getItem(int i) {
        return scene.content.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public SpriteNode bindItem(int i, SpriteNode currentView) {
        currentView = (currentView == null)? new StyleBookCell(scene.getRenderContext()): currentView;
        StyleBookCell styleBookCell = (StyleBookCell)currentView;
        StyleBook item = scene.content.get(i);
        styleBookCell.setStyleBook(item);
        styleBookCell.setStyleBookListener(scene);
        styleBookCell.setImageListener(scene);
        return currentView;
    }
}
