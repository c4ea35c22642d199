/*
 * Keeps a scrolling window of adapter rows bound as direct children, so that only the rows
 * covering the scroll range plus one viewport exist at a time. Each frame, update() steps the
 * Scroller, rebinds rows if the adapter reported a change, and calls fill() to drop rows that left
 * the range and bind rows that entered it. It then places every row at its content position minus
 * the current offset. Touches reach child rows first; once a move passes the slop, the list takes
 * over, cancels the row's touch and drives the Scroller, flinging on release. firstIndex,
 * lastIndex, firstPosition and rows must stay in step: rows.get(i) is item firstIndex + i and
 * lastIndex is firstIndex + rows.size() - 1.
 */
package com.valmefen.mcgraphics.view;

import android.database.DataSetObserver;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.valmefen.mcgraphics.RenderContext;

import java.util.ArrayList;

/**
 * Single-column list, vertical (orientation 0) or horizontal (1). Rows are bound from the adapter
 * for the visible window only and are direct children, in order, before any header or other child;
 * rows leaving the window go to the recycle cache. rows[0] starts at firstPosition in content
 * coordinates, and a row's screen position is its content position minus the scroll offset.
 */
public class CgListView extends ListBase {

    /**
     * Fixed at construction; it picks X or width versus Y or height for every position and size.
     */
    final boolean horizontal;
    final Scroller scroller;
    final ArrayList<SpriteNode> rows = new ArrayList<SpriteNode>();
    int firstIndex;
    /**
     * With firstIndex 0 this means no rows are bound.
     */
    int lastIndex = -1;
    /**
     * Content-space start of rows.get(0); it is reset to contentStart() whenever item 0 is the
     * first row.
     */
    float firstPosition;
    private float rowHeight, topInset, bottomInset;
    private boolean pressed, dragging, dataChanged;
    private float lastPos, lastScrollPosition;
    private VelocityTracker velocityTracker;

    /**
     * Only marks the data as changed; update() rebinds on the next frame, so several notifications
     * within one frame cost one rebind.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
        }

        @Override
        public void onInvalidated() {
            dataChanged = true;
        }
    };

    public CgListView(RenderContext context, int orientation, float x, float y, float width, float height) {
        super(context, x, y, width, height);
        horizontal = orientation == 1;
        scroller = new Scroller(context);
    }

    @Override
    public void setAdapter(ItemAdapter adapter) {
        // Old rows are unbound from the back before the new adapter is set, because their indices
        // refer to the old data.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
            for (int i = rows.size() - 1; i >= 0; i--)
                removeChild(rows.remove(i));
        }
        super.setAdapter(adapter);
        // The adapter must be non-null here, since its observer is registered right away.
        adapter.registerDataSetObserver(observer);
        // A fresh cache is created so views bound by the old adapter are never reused for the new
        // one's view types.
        recycleCache = new RecycleCache(this);
        recycleCache.setViewTypeCount(adapter.getViewTypeCount());
        firstIndex = 0;
        lastIndex = -1;
        firstPosition = contentStart();
        scroller.reset();
    }

    /**
     * Fixed row size along the scroll axis; 0 uses each row's own size.
     */
    public void setRowHeight(float size) {
        rowHeight = size;
    }

    public void setTopInset(float inset) {
        topInset = inset;
    }

    public void setBottomInset(float inset) {
        bottomInset = inset;
    }

    /**
     * About -1..1, negative while scrolling back toward the start.
     */
    public float getScrollVelocity() {
        return scroller.getVelocity();
    }

    public float getViewportHeight() {
        return horizontal ? getWidth() : getHeight();
    }

    float sizeOf(SpriteNode node) {
        // A fixed rowHeight overrides the node's own size on the scroll axis, for both layout and
        // the content estimate.
        return rowHeight > 0 ? rowHeight : (horizontal ? node.getWidth() : node.getHeight());
    }

    float contentStart() {
        // The content offset of item 0: the header, if any, followed by the top inset.
        return (header != null ? sizeOfHeader() : 0) + topInset;
    }

    private float sizeOfHeader() {
        return horizontal ? header.getWidth() : header.getHeight();
    }

    private float windowEnd() {
        // The content-space end of the last bound row; it is recomputed by summing the rows each
        // time it is called.
        float end = firstPosition;
        for (int i = 0; i < rows.size(); i++)
            end += sizeOf(rows.get(i));
        return end;
    }

    private void place(SpriteNode node, float position) {
        if (horizontal)
            node.setLeft(position);
        else
            node.setTop(position);
    }

    private SpriteNode bind(int position) {
        final int type = adapter.getItemViewType(position);
        // Cached views are offered to the adapter only when it reports isSelectable(), matching
        // recycle(), which only caches under the same test.
        final SpriteNode cached = adapter.isSelectable() ? recycleCache.obtain(type) : null;
        SpriteNode view = adapter.bindItem(position, cached);
        // If the adapter built a new view instead of reusing the cached one, the cached view goes
        // back for later use.
        if (cached != null && cached != view)
            recycleCache.put(type, cached);
        if (view == null)
            view = new SpriteNode(context);
        if (adapter.hasStableIds())
            adapter.restoreState(position, view);
        return view;
    }

    /**
     * Detaches a row, which fires its onDetached, and keeps it for reuse.
     */
    void recycle(SpriteNode view, int position) {
        removeChild(view);
        if (adapter.hasStableIds())
            adapter.saveState(position, view);
        if (adapter.isSelectable())
            recycleCache.put(adapter.getItemViewType(position), view);
    }

    private void rebind(int count) {
        // Rows past the new count are removed from the end; lastIndex shrinks with them, while
        // firstIndex and firstPosition stay put.
        while (!rows.isEmpty() && lastIndex >= count) {
            removeChild(rows.remove(rows.size() - 1));
            lastIndex--;
        }
        for (int i = 0; i < rows.size(); i++) {
            final SpriteNode old = rows.get(i);
            final SpriteNode view = adapter.bindItem(firstIndex + i, old);
            // A replacement view takes the old one's child index, so rows stay contiguous and
            // ahead of the header.
            if (view != null && view != old) {
                final int index = children.indexOf(old);
                removeChildAt(index, true);
                insertChild(index, view);
                rows.set(i, view);
            }
        }
    }

    /**
     * Binds rows to cover the offsets from lo to hi plus the viewport, drops the rest, and sizes the
     * content.
     */
    private void fill(float lo, float hi) {
        final int count = adapter.getCount();
        final float viewport = getViewportHeight();
        if (rows.isEmpty()) {
            // An empty window restarts at a valid index; firstIndex 0 is also placed at the
            // content start.
            if (firstIndex < 0 || firstIndex >= count)
                firstIndex = 0;
            if (firstIndex == 0)
                firstPosition = contentStart();
            // One below firstIndex keeps the rule lastIndex = firstIndex + rows.size() - 1 true
            // while rows is empty.
            lastIndex = firstIndex - 1;
        }
        // A leading row is dropped only when its whole extent ends before lo; firstIndex and
        // firstPosition move forward past it.
        while (!rows.isEmpty() && firstPosition + sizeOf(rows.get(0)) < lo) {
            final SpriteNode row = rows.remove(0);
            firstPosition += sizeOf(row);
            recycle(row, firstIndex++);
        }
        // A trailing row is dropped only when its start lies beyond hi plus one viewport.
        while (!rows.isEmpty() && windowEnd() - sizeOf(rows.get(rows.size() - 1)) > hi + viewport) {
            recycle(rows.remove(rows.size() - 1), lastIndex--);
        }
        float end = windowEnd();
        // Rows are appended until the window reaches hi plus a viewport, so a scroll animating
        // from current toward target has rows along its whole path.
        while (lastIndex < count - 1 && end < hi + viewport) {
            final SpriteNode view = bind(++lastIndex);
            // New rows go right after the current last row, not at the end of children, so any
            // header or other child stays behind the rows.
            insertChild(rows.isEmpty() ? 0 : children.indexOf(rows.get(rows.size() - 1)) + 1, view);
            rows.add(view);
            end += sizeOf(view);
            // Fires when the last item is bound and hi > 0, so binding at offset 0, such as the
            // first fill, does not report it.
            if (lastIndex == count - 1 && hi > 0 && scrollListener != null)
                scrollListener.onEndReached();
        }
        // Rows are prepended while the first row starts after lo; their sizes are subtracted, so
        // firstPosition may be off if sizes differ.
        while (firstIndex > 0 && firstPosition > lo) {
            final SpriteNode view = bind(--firstIndex);
            insertChild(0, view);
            rows.add(0, view);
            firstPosition -= sizeOf(view);
        }
        // Snapping to contentStart() when item 0 is first cancels any drift built up while
        // prepending.
        if (firstIndex == 0)
            firstPosition = contentStart();
        if (header != null) {
            // The header is attached only while item 0 is bound; it is placed at -current in
            // update().
            if (firstIndex == 0 && !headerAttached) {
                addChild(header, true);
                headerAttached = true;
            } else if (firstIndex > 0 && headerAttached) {
                removeChild(header);
                headerAttached = false;
            }
        }
        // Rows not bound yet are estimated at the average size of the bound ones.
        float content = windowEnd();
        if (lastIndex < count - 1 && !rows.isEmpty())
            content += (content - firstPosition) / rows.size() * (count - 1 - lastIndex);
        scroller.setContentHeight(content + bottomInset + padding);
    }

    @Override
    public void update() {
        // The viewport goes to the scroller before step() so that clamping uses the current size.
        scroller.setViewportHeight(getViewportHeight());
        scroller.step();
        if (adapter != null) {
            if (dataChanged) {
                dataChanged = false;
                rebind(adapter.getCount());
            }
            final float target = scroller.getTargetOffset(), current = scroller.getCurrentOffset();
            // Passing both the target and current offsets keeps rows bound for where the list is
            // now and where it is heading.
            fill(Math.min(target, current), Math.max(target, current));
            // Rows are laid out back to back, starting from firstPosition converted to view space.
            float position = firstPosition - current;
            for (int i = 0; i < rows.size(); i++) {
                final SpriteNode row = rows.get(i);
                place(row, position);
                position += sizeOf(row);
            }
            if (headerAttached)
                place(header, -current);
        }
        // The delta is measured against the value stored on the previous frame; a frame without
        // movement reports nothing.
        if (scrollListener != null && scroller.getScrollOffset() != lastScrollPosition)
            scrollListener.onScroll(scroller.getScrollOffset() - lastScrollPosition);
        lastScrollPosition = scroller.getScrollOffset();
        super.update();
    }

    /**
     * Drags past 10 px scroll the list and cancel the touched row; 2 is returned while dragging.
     */
    @Override
    public int dispatchTouchEvent(MotionEvent event) {
        // Children see the event first unless the list is dragging; a child that returns 2 keeps
        // the whole event, and the list tracks nothing for it.
        if (dragging || super.dispatchTouchEvent(event) != 2) {
            final float position = horizontal ? event.getX() : event.getY();
            if (velocityTracker == null)
                velocityTracker = VelocityTracker.obtain();
            velocityTracker.addMovement(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    pressed = true;
                    lastPos = position;
                    // A touch down stops any running fling, so touching a moving list halts it.
                    scroller.stop();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Movement is measured from the touch-down position; more than 10 px in either
                    // direction starts a drag.
                    if (pressed && !dragging && Math.abs(position - lastPos) > 10) {
                        dragging = true;
                        final MotionEvent cancel = MotionEvent.obtain(event);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        // A copy of the event, turned into a cancel, tells the touched row to drop
                        // its press before the list scrolls.
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                    if (dragging) {
                        scroller.scrollBy(position - lastPos);
                        lastPos = position;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (dragging) {
                        // The velocity is in pixels per second, capped at the configured maximum;
                        // more than 100 px/s counts as a fling.
                        velocityTracker.computeCurrentVelocity(1000, TouchConfig.getMaxVelocity());
                        final float velocity = horizontal ? velocityTracker.getXVelocity()
                                : velocityTracker.getYVelocity();
                        if (Math.abs(velocity) > 100)
                            scroller.fling(velocity);
                        else
                            scroller.release();
                    } else {
                        scroller.release();
                    }
                    dragging = pressed = false;
                    // The tracker is recycled at the end of every gesture and obtained again on
                    // the next event.
                    velocityTracker.recycle();
                    velocityTracker = null;
                    break;
            }
            // Returns 2 while a drag is in progress and 1 otherwise, including on the release that
            // ends a drag.
            return dragging ? 2 : 1;
        }
        return 2;
    }
}
