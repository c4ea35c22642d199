/*
 * A list of item nodes whose hit test accepts a point only when it lies within the list's own
 * bounds and inside one of its children.
 */
package com.valmefen.fituin.scene.fitting;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.view.SpriteListView;

final class ItemListView extends SpriteListView
{
    public ItemListView(TrackLayerEditView trackLayerEditView, RenderContext renderContext, int numColumns, float x, float y, float w, float h)
    {
        super(renderContext, 0, 20, 0, w, h);
    }

    @Override
    protected final boolean hitTest(float x, float y)
    {
        if (super.hitTest(x, y))
        {
            for (int i = 0, len = getChildCount(); i < len; i++)
                if (getChild(i).isPointInside(x, y)) return true;
        }

        return false;
    }
}
