package com.valmefen.mcgraphics.view;

import android.os.Bundle;

import com.valmefen.mcgraphics.RenderContext;

/**
 * CgListView with access to its bound rows ("item views"), removal of a single row and a saved
 * scroll position. Touches hit the list only where hitTest says so.
 */
public class SpriteListView extends CgListView {
    private static final String KEY_FIRST_INDEX = "SpriteListView_FIRST_INDEX";
    private static final String KEY_FIRST_POSITION = "SpriteListView_FIRST_POSITION";

    public SpriteListView(RenderContext context, int orientation, float x, float y, float width, float height) {
        super(context, orientation, x, y, width, height);
    }

    public int getItemViewCount() {
        return rows.size();
    }

    public SpriteNode getItemView(int index) {
        return rows.get(index);
    }

    /**
     * Detaches every row; the next update binds them again at the same scroll position.
     */
    public void clearItemViews() {
        for (int i = rows.size() - 1; i >= 0; i--)
            recycle(rows.remove(i), firstIndex + i);
        lastIndex = firstIndex - 1;
    }

    public void notifyDataSetChanged() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Drops a row whose item has already left the adapter's data.
     */
    public void removeItem(SpriteNode view) {
        if (rows.remove(view)) {
            removeChild(view);
            lastIndex--;
            onChildRemoved(view);
        }
    }

    public void onChildRemoved(SpriteNode view) {
    }

    /**
     * Back to the first item with no rows bound.
     */
    public void reset() {
        clearItemViews();
        firstIndex = 0;
        lastIndex = -1;
        firstPosition = contentStart();
        scroller.reset();
    }

    public Bundle saveScrollState() {
        final Bundle bundle = new Bundle();
        bundle.putInt(KEY_FIRST_INDEX, firstIndex);
        bundle.putFloat(KEY_FIRST_POSITION, firstPosition);
        scroller.saveState(bundle);
        return bundle;
    }

    public void restoreScrollState(Bundle bundle) {
        clearItemViews();
        firstIndex = bundle.getInt(KEY_FIRST_INDEX);
        firstPosition = bundle.getFloat(KEY_FIRST_POSITION);
        lastIndex = firstIndex - 1;
        scroller.restoreState(bundle);
    }

    protected boolean hitTest(float x, float y) {
        return super.containsPoint(x, y);
    }

    @Override
    protected boolean containsPoint(float x, float y) {
        return hitTest(x, y);
    }
}
