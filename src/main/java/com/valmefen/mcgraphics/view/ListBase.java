package com.valmefen.mcgraphics.view;

import com.valmefen.mcgraphics.RenderContext;

/**
 * Base of the sprite lists: the adapter, the recycled rows, an optional header and footer, and the
 * listeners a list reports to.
 */
public abstract class ListBase extends SpriteNode {

    public interface OnScrollListener {
        void onEndReached();

        void onScroll(float delta);
    }

    protected ItemAdapter adapter;
    protected RecycleCache recycleCache;
    protected SpriteNode header, footer;
    protected boolean headerAttached, footerAttached;
    /** Extra space added after the content. */
    protected float padding;
    protected OnScrollListener scrollListener;
    SpriteClickListener clickListener;

    public ListBase(RenderContext context, float x, float y, float width, float height) {
        super(context, x, y, width, height);
    }

    public void setAdapter(ItemAdapter adapter) {
        this.adapter = adapter;
        adapter.setListener(this);
    }

    /**
     * The header scrolls with the content, before the first row.
     */
    public void addHeaderView(SpriteNode header) {
        this.header = header;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    /**
     * Receives the clicks adapters report through notifyItemClick.
     */
    public void setOnItemClickListener(SpriteClickListener listener) {
        clickListener = listener;
    }
}
