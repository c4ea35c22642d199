/*
 * Keeps detached row views in one list per view type for reuse: put adds a view, obtain takes back
 * the one added last, and setViewTypeCount replaces every list with a fresh empty one.
 */
package com.valmefen.mcgraphics.view;

import java.util.ArrayList;

/**
 * Detached row views kept per view type for reuse.
 */
public class RecycleCache {
    private ArrayList<SpriteNode>[] scraps;

    public RecycleCache(ListBase owner) {
        setViewTypeCount(1);
    }

    @SuppressWarnings("unchecked")
    public void setViewTypeCount(int count) {
        // A count below 1 still gives one list, for type 0.
        scraps = new ArrayList[Math.max(1, count)];
        for (int i = 0; i < scraps.length; i++)
            scraps[i] = new ArrayList<SpriteNode>();
    }

    public SpriteNode obtain(int viewType) {
        if (viewType < 0 || viewType >= scraps.length)
            return null;
        ArrayList<SpriteNode> list = scraps[viewType];
        return list.isEmpty() ? null : list.remove(list.size() - 1);
    }

    public void put(int viewType, SpriteNode view) {
        // Null views, out-of-range types and views already kept are ignored.
        if (view != null && viewType >= 0 && viewType < scraps.length && !scraps[viewType].contains(view))
            scraps[viewType].add(view);
    }

    public void clear() {
        for (ArrayList<SpriteNode> list : scraps)
            list.clear();
    }
}
