/*
 * Runs the sheet of checked products as a two-column list whose position and height come from two
 * animated values. One is show, which goes from 0 (below the screen) to 1 (on screen); the other
 * is expand, which goes from 0 (bar only) to 1 (up to the header). animateTo records the start
 * values and targets. Each update eases the values toward their targets, resizes the view between
 * getTopEdge and getBottomEdge, steps any pending scroll and refreshes the count text. ShopActions
 * is told when a show begins from hidden and when a hide finishes.
 */
package com.valmefen.fituin.scene.shop;

import android.view.MotionEvent;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.sprite.OffscreenBuffer;
import com.valmefen.mcgraphics.view.DualListView;
import com.valmefen.mcgraphics.view.ItemAdapter;
import com.valmefen.mcgraphics.view.SpriteNode;

/**
 * The checked products as a sheet over the bottom of the shop: a bar with the count, and under it
 * the products in two columns. Shown, the bar sits above a strip of the bar's height at the bottom
 * of the screen; expanded, the sheet reaches up to the header; hidden, it is below the screen.
 * Tapping the bar expands or collapses the sheet.
 */
final class ProductListView extends DualListView {
    private static final float BAR_HEIGHT = 100f;
    /**
     * The full header height, the same value ShopScene uses for its grid's top.
     */
    private static final float TOP = 196f;

    private ShopActions actions;
    private ItemAdapter[] items;
    private final OffscreenBuffer countText;
    /**
     * Starts at -1 so that the first update always writes the count text, even for 0 products.
     */
    private int count = -1;
    private boolean barPressed;
    /**
     * -1 means no scroll is pending; otherwise it is the offset update still has to reach.
     */
    private float scrollTarget = -1;
    /**
     * show and expand are the current values; the From and To values are the start and target of
     * the running animation.
     */
    private float show, showFrom, showTo, expand, expandFrom, expandTo;
    private long animationStart, animationDuration;

    public ProductListView(RenderContext renderContext) {
        // The height is that of the fully expanded sheet: from TOP down to the bar's height above
        // the bottom.
        super(renderContext, 2, 0, 0, renderContext.getDesignWidth(), renderContext.getDesignHeight() - TOP - BAR_HEIGHT);
        // An empty header of bar height keeps the first row of both columns below the bar, which
        // onRenderComplete draws over it.
        addHeaderView(new SpriteNode(renderContext, 0, 0, getWidth(), BAR_HEIGHT));
        countText = OffscreenBuffer.create(renderContext, "0", 30);
        // With show still 0, this places the view one bar height below the screen.
        setLocation(0, getBottomEdge());
    }

    public void setActions(ShopActions actions) {
        this.actions = actions;
    }

    @Override
    public void setAdapters(ItemAdapter[] adapters) {
        super.setAdapters(adapters);
        items = adapters;
    }

    public float getBarHeight() {
        return BAR_HEIGHT;
    }

    public float getBottomEdge() {
        // With a design height of 1280: shown (1) gives 1180; hidden (0) gives 1380, so the top
        // edge sits at 1280 and the sheet is fully off screen.
        return getRenderContext().getDesignHeight() - BAR_HEIGHT + (1 - show) * 2 * BAR_HEIGHT;
    }

    public float getTopEdge() {
        // Expanded at 1280 high: 1180 - 100 - (1280 - 196 - 200) = 196, so the sheet's top meets
        // the header; collapsed, it is 1080.
        return getBottomEdge() - BAR_HEIGHT - expand * (getRenderContext().getDesignHeight() - TOP - 2 * BAR_HEIGHT);
    }

    public float getExpandProgress() {
        return expand;
    }

    public boolean isExpanded() {
        // Reads the target, not the progress, so the value changes as soon as a collapse starts,
        // before it is drawn.
        return expandTo == 1;
    }

    /**
     * Shows the sheet, expanded or as the bar only, over ms milliseconds or at once.
     */
    public void setExpanded(boolean expanded, long ms, boolean animate) {
        // onShow fires only when the sheet is hidden or on its way out, not when it only changes
        // between bar and expanded.
        if (showTo == 0 && actions != null) {
            actions.onShow();
        }
        animateTo(1, expanded ? 1 : 0, animate ? ms : 0);
    }

    /**
     * Hiding also collapses, so the next show starts from the bar.
     */
    public void hideList() {
        animateTo(0, 0, 220);
    }

    /**
     * Back to the first products.
     */
    public void resetList() {
        scrollTarget = -1;
        resetPositions();
    }

    /**
     * Scrolls until the row of product index is at the top.
     */
    public void scrollToTop(int index) {
        // Products alternate between the columns, so index / 2 is the row; an index of -1 also
        // gives row 0.
        setScroll(index / 2 * getRowHeight());
    }

    public void setScroll(float scroll) {
        scrollTarget = Math.max(0, Math.min(scroll, getMaxScroll()));
    }

    public float getMaxScroll() {
        final int n = items == null ? 0 : items[0].getCount() + items[1].getCount();
        // (n + 1) / 2 rounds the row count up; for example, 5 products with rows 300 high give 100
        // + 900 - 884 = 116 on a 1280 screen.
        return Math.max(0, BAR_HEIGHT + (n + 1) / 2 * getRowHeight() - (getRenderContext().getDesignHeight() - TOP - BAR_HEIGHT));
    }

    private float getRowHeight() {
        // Before any row is bound this returns 0, so scrolls and the max scroll ignore rows until
        // then.
        for (int i = 0; i < getChildCount(); i++) {
            final SpriteNode column = getChild(i);
            if (column.getChildCount() > 0) {
                return column.getChild(0).getHeight();
            }
        }
        return 0;
    }

    private void animateTo(float showTarget, float expandTarget, long ms) {
        // Starting from the current values lets an interrupted animation continue smoothly from
        // where it stopped.
        showFrom = show;
        expandFrom = expand;
        showTo = showTarget;
        expandTo = expandTarget;
        animationStart = getRenderContext().getElapsedTime();
        animationDuration = ms;
    }

    @Override
    public void update() {
        if (show != showTo || expand != expandTo) {
            // A duration of 0 gives t = 1 at once, so the change is applied on this update.
            float t = animationDuration <= 0 ? 1 : (getRenderContext().getElapsedTime() - animationStart) / (float) animationDuration;
            // The sine curve starts fast and slows as it nears the target.
            t = t >= 1 ? 1 : (float) Math.sin(t * Math.PI / 2);
            show = showFrom + (showTo - showFrom) * t;
            expand = expandFrom + (expandTo - expandFrom) * t;
            // When a hide finishes, show is exactly 0 and the branch is not entered again, so
            // onHide fires once.
            if (t == 1 && show == 0 && actions != null) {
                actions.onHide();
            }
        }
        setRect(0, getTopEdge(), getWidth(), getBottomEdge() - getTopEdge());
        if (scrollTarget >= 0) {
            // A jump of more than a screen would drop every bound row, so long scrolls go in steps.
            final float from = scroller.getTargetOffset();
            final float step = Math.max(-getHeight() / 2, Math.min(getHeight() / 2, scrollTarget - from));
            scroller.scrollTo(from + step);
            // The pending scroll ends only once a step lands exactly on the target.
            if (from + step == scrollTarget) {
                scrollTarget = -1;
            }
        }
        final int n = items == null ? 0 : items[0].getCount() + items[1].getCount();
        // The text is rebuilt only when the count changes.
        if (n != count) {
            count = n;
            countText.setText(String.valueOf(n));
        }
        super.update();
    }

    @Override
    public int dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Whether the gesture belongs to the bar is decided on DOWN and kept until the gesture
            // ends, so a drag that starts on the bar never scrolls the list.
            barPressed = event.getY() < BAR_HEIGHT;
        }
        if (!barPressed) {
            return super.dispatchTouchEvent(event);
        }
        // Toggles only if the finger is still over the bar when it lifts; all of a bar gesture's
        // events return 1.
        if (event.getAction() == MotionEvent.ACTION_UP && event.getY() < BAR_HEIGHT) {
            setExpanded(!isExpanded(), 220, true);
        }
        return 1;
    }

    @Override
    public void render(float alpha) {
        // Clipping keeps rows from being drawn outside the sheet while it slides or resizes.
        setScissor(true);
        super.render(alpha);
        setScissor(false);
    }

    @Override
    protected void onRenderComplete(float alpha) {
        final float shade = 0.1f * alpha;
        getRenderContext().setColor(shade, shade, shade, alpha);
        // Drawn after the rows, so the bar covers the rows scrolled under it.
        getRenderContext().drawQuad(0, 0, getWidth(), BAR_HEIGHT);
        getRenderContext().setColor(alpha, alpha, alpha, alpha);
        getRenderContext().getTextureBank().getSprite(90).draw(50, BAR_HEIGHT / 2);
        countText.draw(100 + countText.getWidth() / 2, BAR_HEIGHT / 2);
    }

    @Override
    public void destroy() {
        super.destroy();
        // The count text buffer is released here, after the list itself.
        countText.release();
    }
}
