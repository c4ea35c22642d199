/*
 * Shows two vertical columns of items. Each column has its own adapter, and both scroll together
 * under one shared Scroller offset. Each frame, update steps the scroller and lays children out
 * from per-column content positions. It then recycles children that left the viewport plus
 * overscan, binds new items at both ends, attaches or detaches the header and footer, and
 * estimates the content height for the scroller. Touch drags and flings drive the scroller. The
 * per-column window (firstPositions, firstIndexes, lastIndexes) is what saveState and restoreState
 * persist, and update lays nothing out until setAdapters has supplied a first adapter.
 */
package com.valmefen.mcgraphics.view;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.valmefen.mcgraphics.RenderContext;

public class DualListView extends ListBase {

    private static final String TAG = DualListView.class.getSimpleName();
    /**
     * The column index is appended to these keys, e.g. KEY_FIRST_POSITION + 0, so each column's
     * values are stored separately in one Bundle.
     */
    private static final String KEY_FIRST_POSITION = TAG + "_FIRST_POSITION_";
    private static final String KEY_FIRST_INDEX = TAG + "_FIRST_INDEX_";

    /**
     * Fixed at 2; every per-column array and loop below is sized from it.
     */
    private final int columnCount = 2;

    /**
     * pressed is set on touch down and dragging once a move passes the 10 px threshold; both are
     * cleared together on up or cancel.
     */
    private boolean pressed = false;
    private boolean dragging = false;

    /**
     * y of the last event that was applied as a drag; it is not advanced before dragging starts.
     */
    private float lastY = 0;
    /**
     * Scroll offset at the end of the previous update, used to report the per-frame scroll delta.
     */
    private float lastScrollPosition = 0;

    protected Scroller scroller;
    private VelocityTracker velocityTracker;
    private SpriteNode[] columns;
    private ItemAdapter[] adapters;

    /**
     * Content-space top of each column's first attached child, before the scroll offset is
     * subtracted; adjustScroll lays children out from it.
     */
    private float[] firstPositions = new float[columnCount];
    /**
     * Adapter indexes of the first and last attached child per column; with k children lastIndexes
     * equals firstIndexes + k - 1.
     */
    private int[] firstIndexes = new int[columnCount];
    private int[] lastIndexes = new int[columnCount];
    /**
     * Estimated full height of each column, recomputed from scratch in every update.
     */
    private float[] columnSizes = new float[columnCount];
    /**
     * Extra pixels beyond the top and bottom edges in which children are still built and kept
     * attached.
     */
    private float overscan;


    /**
     * The scroller viewport is this view's height. resetPositions creates the two half-width
     * column nodes and scrolls to 0; adapters stay null until setAdapters.
     */
    public DualListView(RenderContext renderer, int columnCount, float x, float y, float width, float height) {
        super(renderer, x, y, width, height);

        columns = new SpriteNode[2];
        adapters = new ItemAdapter[2];

        scroller = new Scroller(renderer);
        scroller.setViewportHeight(height);
        this.overscan = 0f;

        resetPositions();
    }


    /**
     * Appends items after lastIndexes[columnIndex], placing each one at top and moving top down by
     * its height until top reaches height + overscan or the adapter's last item is bound. Example:
     * height 800, overscan 0, top 700, items 150 high: one item goes at 700, top becomes 850 and
     * the loop stops.
     */
    private void fillForward(int columnIndex, float top) {

        if (adapters[columnIndex] == null)
            return;

        float bottom = getHeight() + overscan;
        boolean atEnd = false;
        // The index bound ends the loop even when bindItem returns null and top does not advance,
        // since lastIndexes is incremented either way.
        while (top < bottom && lastIndexes[columnIndex] < adapters[columnIndex].getCount() - 1) {

            lastIndexes[columnIndex]++;

            int viewType = adapters[columnIndex].getItemViewType(lastIndexes[columnIndex]);

            SpriteNode child = null;
            // A recycled node is only offered to the adapter when it is selectable and the shared
            // cache already exists.
            if (adapters[columnIndex].isSelectable() && recycleCache != null) {
                child = recycleCache.obtain(viewType);
            }
            SpriteNode newChild = adapters[columnIndex].bindItem(lastIndexes[columnIndex], child);

            // When the adapter built a different node instead of reusing the offered one, the
            // offered node goes back into the cache.
            if (adapters[columnIndex].isSelectable() && child != null && child != newChild) {
                recycleCache.put(viewType, child);
            }

            if (newChild != null) {

                columns[columnIndex].addChild(newChild, true);
                // Saved per-item state is reapplied after the node is attached.
                if (adapters[columnIndex].hasStableIds()) {
                    adapters[columnIndex].restoreState(lastIndexes[columnIndex], newChild);
                }

                newChild.setTop(top);
                top += newChild.getHeight();

                if (lastIndexes[columnIndex] == adapters[columnIndex].getCount() - 1) {
                    atEnd = true;
                }
            }

            // atEnd only becomes true on the adapter's last index, which also ends the loop, so
            // onEndReached fires at most once per call and only when the target offset is
            // positive.
            if (atEnd && scroller.getTargetOffset() > 0 && scrollListener != null) {
                scrollListener.onEndReached();
            }
        }
    }

    /**
     * Lays each column's children end to end from firstPositions[i] minus the scroll offset, using
     * the scroller's target offset when atTarget and its current offset otherwise. Example:
     * firstPositions 0, offset 100, two 300-high children: tops -100 and 200, and contentBottom
     * becomes 500. It then moves the header and footer to match.
     */
    private void adjustScroll(boolean atTarget) {

        float offset;
        if (atTarget) {
            offset = scroller.getTargetOffset();
        } else {
            offset = scroller.getCurrentOffset();
        }

        float contentBottom = Float.MIN_VALUE;
        float fillEmpty = Float.MIN_VALUE;

        for (int i = 0; i < columnCount; i++) {

            if (columns[i].getChildCount() > 0) {

                float nextTop = firstPositions[i] - offset;
                int childCount = columns[i].getChildCount();

                for (int k = 0; k < childCount; k++) {
                    SpriteNode child = columns[i].getChild(k);
                    child.setTop(nextTop);
                    nextTop += child.getHeight();

                    contentBottom = Math.max(contentBottom, nextTop);
                }

                if (atTarget && childCount > 0) {
                    // Gap left below the column's last child. Example: height 800, padding 20,
                    // last bottom 600 gives 180.
                    fillEmpty = Math.max(fillEmpty, getHeight() - padding - nextTop);
                }
            }
        }

        if (header != null && headerAttached) {
            // The header is placed above the content at -offset, so it scrolls off the top with
            // the items.
            header.setLocation(0, -offset);
        }

        float loaderHeight = 0;
        if (footer != null && footerAttached) {
            // The footer sits directly under the lowest child bottom of either column.
            footer.setLocation(0, contentBottom);
            loaderHeight = footer.getHeight();
        }

        float diff = scroller.getTargetOffset();
        // loaderHeight stays 0 unless the footer is attached, so the footer height only reduces
        // the clamped content height while it is shown.
        if (fillEmpty > 0 && diff > -(padding + loaderHeight)) {
            scroller.setContentHeight(getHeight() - (loaderHeight + padding));
        }
    }

    /**
     * Only the iteration where i equals column does anything, and only for a selectable adapter.
     * The cache is created on first use, sized from that adapter's view-type count, and shared by
     * both columns.
     */
    private void cacheView(int column, int index, SpriteNode view) {

        for (int i = 0; i < columnCount; i++) {

            if (i == column && adapters[i].isSelectable()) {
                int viewType = adapters[i].getItemViewType(index);
                if (recycleCache == null) {
                    recycleCache = new RecycleCache(this);
                    recycleCache.setViewTypeCount(adapters[i].getViewTypeCount());
                }
                recycleCache.put(viewType, view);
            }
        }
    }

    /**
     * Detaches children outside the band from -overscan to height + overscan. Leading children are
     * removed while advancing firstIndexes and firstPositions, and trailing children are removed
     * while decrementing lastIndexes, so the window indexes stay in step with the attached
     * children. Each removed child has its state saved when ids are stable and is offered to the
     * cache.
     */
    private void recycleOffscreen() {

        for (int i = 0; i < columnCount; i++) {

            if (columns[i].getChildCount() == 0 || adapters[i] == null || adapters[i].getCount() == 0) {
                continue;
            }

            // childCount is captured once, and index 0 is always examined because each removal
            // shifts the next child to the front; once the front child is visible, the remaining
            // iterations leave it in place.
            int childCount = columns[i].getChildCount();
            for (int k = 0; k < childCount; k++) {

                SpriteNode child = columns[i].getChild(0);
                if (child == null) {
                    continue;
                }

                // Example: with overscan 50, a child whose bottom is -60 is removed, and one whose
                // bottom is -40 stays.
                if (child.getBottom() < -overscan) {

                    columns[i].removeChildAt(0, true);

                    if (adapters[i].hasStableIds()) {
                        adapters[i].saveState(firstIndexes[i], child);
                    }
                    cacheView(i, firstIndexes[i], child);
                    firstIndexes[i]++;

                    // Moving firstPositions down by the removed height keeps the remaining
                    // children where they were. Example: removing a 300-high first child from
                    // position 0 makes it 300, so the next child still lands at 300 - offset.
                    firstPositions[i] += child.getHeight();
                }
            }

            // Walking from the last child backwards keeps not-yet-visited indexes valid as
            // children are removed.
            for (int k = columns[i].getChildCount() - 1; k >= 0; k--) {

                SpriteNode child = columns[i].getChild(k);
                if (child == null) {
                    continue;
                }

                if (child.getTop() > getHeight() + overscan) {

                    columns[i].removeChildAt(k, true);

                    if (adapters[i].hasStableIds()) {
                        adapters[i].saveState(lastIndexes[i], child);
                    }
                    cacheView(i, lastIndexes[i], child);
                    lastIndexes[i]--;
                }
            }
        }

        // The header is detached once its bottom passes above the band.
        if (header != null && headerAttached) {
            if (header.getBottom() < -overscan) {
                removeChild(header);
                headerAttached = false;
            }
        }

        if (footer != null && footerAttached) {

            // A footer in state 4 is detached wherever it is; in any other state, it is detached
            // only once its top is below the band.
            if (footer.getState() == 4) {
                removeChild(footer);
                footerAttached = false;
            } else {
                if (footer.getTop() > getHeight() + overscan) {
                    removeChild(footer);
                    footerAttached = false;
                }
            }
        }
    }

    /**
     * Unless a drag is already active, the base dispatch runs first, and a result of 2 from it is
     * returned without any scroll handling. Otherwise this method tracks velocity and applies
     * down, move and up to the scroller. It returns 2 while a drag is active and 1 otherwise, so
     * up and cancel return 1.
     */
    @Override
    public int dispatchTouchEvent(MotionEvent e) {

        // While dragging, the short-circuit skips the base dispatch, so children only receive the
        // cancel events sent below.
        if (dragging || super.dispatchTouchEvent(e) != 2) {

            float y = e.getY();
            // The tracker is obtained on the first event of a gesture and recycled on up or
            // cancel.
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(e);

            switch (e.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    pressed = true;
                    lastY = y;
                    // Touching down halts any fling in progress.
                    scroller.stop();
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Because lastY is only advanced while dragging, before the drag starts diff
                    // measures the distance from the down point. Example: down at 100, moves to
                    // 105 then 112: the distance 12 exceeds 10, the drag starts, and scrollBy(12)
                    // applies the whole accumulated move.
                    float diff = y - lastY;
                    float xDiff = Math.abs(y - lastY);

                    if (pressed) {
                        if (xDiff > 10) {
                            dragging = true;
                        }
                        // Children get a cancel on every move of an active drag.
                        if (dragging) {
                            // send a cancel event to child views
                            MotionEvent cancelEvent = MotionEvent.obtain(e);
                            cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                            super.dispatchTouchEvent(cancelEvent);
                            cancelEvent.recycle();
                        }
                    }

                    if (dragging) {
                        // Advancing lastY makes each later diff incremental.
                        scroller.scrollBy(diff);
                        lastY = y;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:

                    if (dragging) {
                        final float maxVelocity = TouchConfig.getMaxVelocity();
                        // Velocity is in pixels per second, capped at the configured maximum.
                        // Example: -2500 flings, and 80 just releases the scroller.
                        velocityTracker.computeCurrentVelocity(1000, maxVelocity);
                        final float yVelocity = velocityTracker.getYVelocity();

                        if (Math.abs(yVelocity) > 100) {
                            scroller.fling(yVelocity);
                        } else {
                            scroller.release();
                        }
                    } else {
                        scroller.release();
                    }

                    // Cleared before returning, so up and cancel report 1.
                    dragging = pressed = false;

                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }

                    break;
            }

            return dragging ? 2 : 1;
        }

        return 2;
    }

    /**
     * Reads each column's first position and index, rebuilds lastIndexes from the current child
     * count, and lays the existing children out from the restored position. It then rebinds every
     * child to its index, swapping in any node the adapter returns instead, and finally drops
     * children now outside the band. Missing keys read as 0, and columns that have children need
     * their adapter set.
     */
    @Override
    protected void restoreState(Bundle bundle) {
        scroller.restoreState(bundle);

        for (int i = 0; i < columnCount; i++) {

            firstPositions[i] = bundle.getFloat(KEY_FIRST_POSITION + i);
            firstIndexes[i] = bundle.getInt(KEY_FIRST_INDEX + i);

            int childCount = columns[i].getChildCount();
            // Example: first index 5 with 4 children gives a last index of 8.
            lastIndexes[i] = firstIndexes[i] + childCount - 1;

            // call adapter to reset the original state
            if (childCount > 0) {

                // These tops have no scroll offset applied; the next update's adjustScroll re-lays
                // them against the scroller.
                float nextTop = firstPositions[i];
                for (int k = 0; k < childCount; k++) {
                    SpriteNode child = columns[i].getChild(k);
                    child.setTop(nextTop);
                    nextTop += child.getHeight();
                }

                int index = firstIndexes[i];
                for (int k = 0; k < childCount; k++, index++) {

                    SpriteNode child = columns[i].getChild(k);
                    SpriteNode newChild = adapters[i].bindItem(index, child);
                    // A replacement node is inserted at the same position k, so child order keeps
                    // matching adapter indexes.
                    if (newChild != null && newChild != child) {
                        columns[i].removeChildAt(k, true);
                        columns[i].insertChild(k, newChild);
                    }
                }
            }
        }

        recycleOffscreen();
    }

    @Override
    public void setAdapter(ItemAdapter adapter) {
        // DO NOT USE
        throw new RuntimeException("must use <setAdapter(CgAdapter[] adapter)>");
    }

    /**
     * Takes the first two entries, which must be non-null, registers this view as their listener,
     * and empties both columns. The shared cache is cleared too, since it holds nodes from the
     * previous adapters. Window indexes are left as they are; update reinitialises a column once
     * it finds it empty while its adapter has items.
     */
    public void setAdapters(ItemAdapter[] adapters) {

        // DISALLOW ANY OTHER ARGUMENTS WITHOUT DualAdapter
        if (2 != columnCount) {
            throw new RuntimeException("must use DualAdapter");
        }
        for (int i = 0; i < columnCount; i++) {
            this.adapters[i] = adapters[i];

            this.adapters[i].setListener(this);
            columns[i].removeAllChildren();
        }
        if (recycleCache != null) {
            recycleCache.clear();
        }
    }

    @Override
    public void destroy() {
        // After this, the columns are null, so the view must not be updated again.
        super.destroy();

        if (recycleCache != null) {
            recycleCache.clear();
            recycleCache = null;
        }

        for (int i = 0; i < columnCount; i++) {
            columns[i].removeAllChildren();
            columns[i] = null;
        }

        if (header != null) {
            removeChild(header);
            header.destroy();
        }
        if (footer != null) {
            removeChild(footer);
            footer.destroy();
        }
        removeAllChildren();
    }

    public float getScrollOffset() {
        return scroller.getScrollOffset();
    }

    /**
     * Takes effect on the next update, in both filling and recycling.
     */
    public void setOverscan(float value) {
        this.overscan = value;
    }

    /**
     * Zeroes first positions and indexes, creates the column nodes only if absent, detaches the
     * header and footer, and scrolls to 0. Repeated calls keep existing column nodes and their
     * children, and lastIndexes is left unchanged. Example: width 720 gives column 0 at x 0 and
     * column 1 at x 360, each 360 wide.
     */
    public void resetPositions() {

        for (int i = 0; i < columnCount; i++) {
            // reset
            firstPositions[i] = 0;
            firstIndexes[i] = 0;
            if (columns[i] == null) {
                columns[i] = new SpriteNode(getRenderContext(),
                        i * getWidth() / columnCount, 0,
                        (getWidth() / columnCount), getHeight());
                addChild(columns[i], true);
            }
        }

        if (header != null) {
            removeChild(header);
            headerAttached = false;
        }
        if (footer != null) {
            removeChild(footer);
            footerAttached = false;
        }

        scroller.scrollTo(0);
    }

    /**
     * Only the per-column first position and index plus the scroller state are written;
     * restoreState rebuilds the rest from the children still attached.
     */
    @Override
    protected Bundle saveState() {

        Bundle bundle = new Bundle();

        for (int i = 0; i < columnCount; i++) {
            bundle.putFloat(KEY_FIRST_POSITION + i, firstPositions[i]);
            bundle.putInt(KEY_FIRST_INDEX + i, firstIndexes[i]);
        }

        scroller.saveState(bundle);

        return bundle;
    }

    /**
     * The order matters. First the scroller steps. Children are then laid out at the target
     * offset, so recycling and filling work where the scroll is heading. After that both ends are
     * filled, the header and footer are toggled, and the children are laid out again at the
     * current offset for drawing. Last, the content height is estimated and the scroll delta is
     * reported.
     */
    @Override
    public void update() {

        scroller.step();

        // Layout is skipped entirely without a first adapter, but the scroll event below is still
        // dispatched.
        if (adapters[0] == null) {
            // do nothing
        } else {

            adjustScroll(true);

            recycleOffscreen();

            // Fresh columns start below the header, so items do not overlap it.
            float contentTop = (header != null ? header.getHeight() : 0);
            boolean atTop = false;
            boolean atBottom = true;
            for (int i = 0; i < columnCount; i++) {

                int count = columns[i].getChildCount();
                // An empty column whose adapter has items is restarted at index 0, and lastIndexes
                // -1 makes fillForward bind index 0 first. Because count is still 0, the else
                // branch below fills it in this same pass at provisional tops from 0, which
                // adjustScroll(false) then shifts to contentTop. Any column restarting resets the
                // shared scroller.
                if (count == 0 && adapters[i].getCount() > 0) {

                    scroller.reset();

                    firstPositions[i] = contentTop;
                    firstIndexes[i] = 0;
                    lastIndexes[i] = -1;

                    atTop = true;
                }

                if (count > 0) {

                    SpriteNode last = columns[i].getChild(columns[i].getChildCount() - 1);
                    // Appends items below the current last child.
                    fillForward(i, last.getBottom());

                    float top = columns[i].getChild(0).getTop();

                    // Prepends earlier items while the first child's top is still inside the band.
                    // Each item's bottom is placed at the previous top, and firstPositions is
                    // moved up by its height. Example: top 40, overscan 0, a 200-high item lands
                    // at -160..40 and the loop stops. A null bind still decrements the index, so
                    // the loop ends at index 0.
                    while (top > -overscan && firstIndexes[i] > 0) {

                        firstIndexes[i]--;

                        int viewType = adapters[i].getItemViewType(firstIndexes[i]);

                        SpriteNode child = null;
                        if (adapters[i].isSelectable() && recycleCache != null) {
                            child = recycleCache.obtain(viewType);
                        }
                        SpriteNode newChild = adapters[i].bindItem(firstIndexes[i], child);

                        if (adapters[i].isSelectable() && child != null && child != newChild) {
                            recycleCache.put(viewType, child);
                        }

                        if (newChild != null) {
                            columns[i].insertChild(0, newChild);
                            if (adapters[i].hasStableIds()) {
                                adapters[i].restoreState(firstIndexes[i], newChild);
                            }

                            newChild.setBottom(top);
                            top -= newChild.getHeight();
                            firstPositions[i] -= newChild.getHeight();
                        }
                    }

                } else if (adapters[i] != null && adapters[i].getCount() > 0) {
                    fillForward(i, 0);
                }

                // atBottom survives only if every column has bound its last item, while atTop
                // becomes true if any column starts at index 0 or was restarted.
                if (lastIndexes[i] < adapters[i].getCount() - 1) {
                    atBottom = false;
                }

                if (firstIndexes[i] == 0) {
                    atTop = true;
                }
            }

            if (atTop) {

                if (header != null && !headerAttached) {
                    addChild(header, true);
                    headerAttached = true;
                }

            } else {

                if (header != null && headerAttached) {
                    removeChild(header);
                    headerAttached = false;
                }
            }

            if (atBottom) {

                if (footer != null && !footerAttached) {

                    // Even at the bottom, the footer is attached only while its state is 0.
                    if (footer.getState() == 0) {
                        addChild(footer, true);
                        footerAttached = true;
                    }
                }

            } else {

                if (footer != null && footerAttached) {
                    removeChild(footer);
                    footerAttached = false;
                }
            }

            // This pass, at the current offset, gives the positions drawn this frame.
            adjustScroll(false);

            // For a column that has reached its last item, the height is the span of its children
            // plus its first position. Otherwise the average height of items 0..lastIndex is
            // extrapolated to the whole count. Example: count 100, position 0, span 1000, last
            // index 9 gives 100 * 1000 / 10 = 10000. The taller column sets the content height.
            float biggestColumnHeight = Float.MIN_VALUE;

            for (int i = 0; i < columnCount; i++) {

                columnSizes[i] = 0f;

                int size = columns[i].getChildCount();
                if (size > 0) {
                    columnSizes[i] = columns[i].getChild(size - 1).getBottom()
                            - columns[i].getChild(0).getTop();
                } else {
                    columnSizes[i] = 0f;
                }

                if (lastIndexes[i] >= adapters[i].getCount() - 1) {

                    columnSizes[i] += firstPositions[i];

                    biggestColumnHeight = Math.max(biggestColumnHeight, columnSizes[i]);

                } else if (size > 0) {

                    columnSizes[i] = adapters[i].getCount() *
                            (firstPositions[i] + columnSizes[i]) / (lastIndexes[i] + 1);

                    biggestColumnHeight = Math.max(biggestColumnHeight, columnSizes[i]);
                }
            }

            float loaderHeight = 0f;

            if (footer != null && footerAttached && footer.getState() == 0) {
                loaderHeight = footer.getHeight();
            }

            scroller.setContentHeight(loaderHeight + (biggestColumnHeight + padding));

        } // end if adapter

        // dispatch scroll event
        if (scrollListener != null) {
            // Reports only nonzero changes, and lastScrollPosition is refreshed every frame
            // whether or not a listener exists.
            float scrollDiff = scroller.getScrollOffset() - lastScrollPosition;
            if (Math.abs(scrollDiff) > 0) {
                scrollListener.onScroll(scrollDiff);
            }
        }
        lastScrollPosition = scroller.getScrollOffset();

        super.update();
    }
}
