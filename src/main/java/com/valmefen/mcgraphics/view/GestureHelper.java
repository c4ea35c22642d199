/*
 * On the first finger's touch down, the Draggable is asked which object lies under it; later
 * events transform only that object. anchor() snapshots the object's state into start together
 * with the finger midpoint, span and angle. move() then builds each new state from that snapshot
 * and the fingers' current offsets, and hands it to dragTo. A finger added or lifted re-anchors,
 * so the gesture continues from the object's current state.
 */
package com.valmefen.mcgraphics.view;

import android.view.MotionEvent;

/**
 * Turns one- and two-finger touches into drag, pinch-scale and rotate of the object the first
 * finger lands on. Positions come from the Draggable in the event's coordinates.
 */
public class GestureHelper<T> {
    private final Draggable target;
    private final PointerInfo pointer = new PointerInfo();
    private final DragState start = new DragState();
    private final DragState current = new DragState();
    private Object selected;
    private boolean handle;
    private float downX, downY, downSpan, downAngle;

    public GestureHelper(Draggable target) {
        this.target = target;
    }

    /**
     * Returns true while an object is being handled, including the event that releases it.
     */
    public boolean handleTouch(MotionEvent event) {
        final int action = event.getActionMasked();
        final int count = event.getPointerCount();
        // The pointer always holds the first finger, and the Draggable receives it with every
        // call.
        pointer.x = event.getX(0);
        pointer.y = event.getY(0);
        if (action == MotionEvent.ACTION_DOWN) {
            selected = target.hitTest(pointer);
            // selectAndRaise is called even when nothing was hit, so a miss clears the selection.
            target.selectAndRaise(selected, pointer);
            if (selected == null)
                return false;
            handle = target.isDraggable(pointer, selected);
            anchor(event, count);
            return true;
        }
        if (selected == null)
            return false;
        switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN:
                anchor(event, count);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The remaining finger becomes the new anchor.
                int up = event.getActionIndex();
                // The index of the finger still down is only right when two fingers were down.
                int keep = up == 0 ? 1 : 0;
                pointer.x = event.getX(keep);
                pointer.y = event.getY(keep);
                target.writeChildState(selected, start);
                downX = pointer.x;
                downY = pointer.y;
                // A zero span sends move() to a plain drag from the remaining finger.
                downSpan = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                move(event, count);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The selection and the start state's active flag are cleared on release or
                // cancel.
                start.active = false;
                selected = null;
                target.selectAndRaise(null, pointer);
                break;
        }
        return true;
    }

    private void anchor(MotionEvent event, int count) {
        target.writeChildState(selected, start);
        start.active = true;
        if (count >= 2) {
            downX = (event.getX(0) + event.getX(1)) / 2f;
            downY = (event.getY(0) + event.getY(1)) / 2f;
            // With three or more fingers, only the first two set the midpoint, span and angle.
            downSpan = span(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
            downAngle = (float) Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0));
        } else {
            downX = event.getX(0);
            downY = event.getY(0);
            downSpan = 0;
            if (handle) {
                // A handle drag scales and turns about the object's position.
                downSpan = span(downX - start.getX(), downY - start.getY());
                downAngle = (float) Math.atan2(downY - start.getY(), downX - start.getX());
            }
        }
    }

    private void move(MotionEvent event, int count) {
        float x = start.getX(), y = start.getY();
        float scale = start.getScale(), angle = start.getRotation();
        // A zero starting span, meaning both fingers at one point, falls back to a plain drag.
        if (count >= 2 && downSpan > 0) {
            float mx = (event.getX(0) + event.getX(1)) / 2f;
            float my = (event.getY(0) + event.getY(1)) / 2f;
            x += mx - downX;
            y += my - downY;
            // Scale uses the ratio to the starting span; fingers starting 100 px apart and now 150
            // px apart give start scale × 1.5.
            scale *= span(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0)) / downSpan;
            angle += (float) Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)) - downAngle;
        } else if (handle && downSpan > 0) {
            // In a handle drag the position stays fixed, and the scale and angle follow the finger
            // relative to the object.
            float dx = event.getX(0) - x, dy = event.getY(0) - y;
            scale *= span(dx, dy) / downSpan;
            angle += (float) Math.atan2(dy, dx) - downAngle;
        } else {
            x += event.getX(0) - downX;
            y += event.getY(0) - downY;
        }
        current.active = true;
        // Per-axis scale is left unchanged; only the position, uniform scale and angle are
        // written.
        current.setState(x, y, true, scale, false, 1f, 1f, true, angle);
        target.dragTo(selected, current, pointer);
    }

    private static float span(float dx, float dy) {
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
