/*
 * Hosts one child node inside a zoom view. It draws the child translated by offsetX/offsetY and
 * scaled by the zoom view's currentScale, and turns touches into pan, pinch zoom, fling and
 * double-tap zoom on the view's scale controller. All gesture and zoom state lives in the zoom
 * view's fields. The controller holds normalised pan and scale targets, update eases the current
 * values a third of the way toward them each frame and derives the draw offsets, and
 * renderChildren applies them. Touches reach the child first through the inverse transform, and a
 * nonzero child result aborts the gesture.
 */
package com.valmefen.mcgraphics.view;

import android.graphics.PointF;
import android.opengl.Matrix;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.valmefen.fituin.util.AppUtils;
import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.view.CgZoomView.Mode;

public final class ZoomContent extends SpriteNode {

    private SpriteNode child;
    private CgZoomView zoomView;

    /**
     * Screen-space translation of the child's origin, recomputed in every update that has a child.
     */
    float offsetX;
    float offsetY;

    public ZoomContent(CgZoomView zoomView, RenderContext renderer,
                       float x, float y, float width, float height) {
        super(renderer, 0.0f, 0.0f, width, height);
        this.zoomView = zoomView;
        // Enables double-tap detection, which is what triggers onDoubleTap.
        enableDoubleTap(true);
    }

    private static void setMidpoint(PointF point, MotionEvent event) {

        // Midpoint of the first two pointers; callers only use it with at least two pointers down.
        point.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
    }

    /**
     * Takes the smaller ratio so the whole child fits. Example: view 1000x500 and child 2000x2000
     * give 0.5 and 0.25, so 0.25.
     */
    private float computeFitScale(float width, float height) {

        float scaleX = getWidth() / width;
        float scaleY = getHeight() / height;
        return Math.min(scaleX, scaleY);
    }

    /**
     * Distance between the first two pointers, e.g. offsets 3 and 4 give 5. It returns -1 when the
     * lookup throws, such as with a single pointer, and callers treat a nonpositive value as no
     * pinch.
     */
    private static float pointerSpacing(MotionEvent event) {

        try {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    public int dispatchTouchEvent(MotionEvent event) {

        if (child != null) {

            // Undoes the render transform: it subtracts the offset, then divides by the scale.
            // Example: offset 100, scale 2, touch x 300 maps to child x 100.
            tempMatrix.reset();
            tempMatrix.postTranslate(-offsetX, -offsetY);
            tempMatrix.postScale(1.0f / zoomView.currentScale, 1.0f / zoomView.currentScale);

            MotionEvent zoomEvent = AppUtils.transformEvent(event, tempMatrix);
            int result = child.dispatchTouchEvent(zoomEvent);
            zoomEvent.recycle();
            // When the child handles the event, the pan or zoom in progress is dropped and the
            // child's result is returned.
            if (result != 0) {

                // abort zooming
                if (zoomView.velocityTracker != null) {
                    zoomView.velocityTracker.recycle();
                    zoomView.velocityTracker = null;
                }
                zoomView.mode = Mode.UNDEFINED;
                zoomView.dragState.active = false;
                return result;
            }
        }

        final int action = event.getAction();
        float x = event.getX();
        float y = event.getY();

        if (zoomView.velocityTracker == null) {
            zoomView.velocityTracker = VelocityTracker.obtain();
        }
        zoomView.velocityTracker.addMovement(event);

        // Masking makes pointer-down and pointer-up match whatever pointer index is encoded in the
        // action.
        switch (action & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                zoomView.scaleController.stop();
                zoomView.downX = x;
                zoomView.downY = y;
                zoomView.lastX = x;
                zoomView.lastY = y;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // A pinch starts only with two pointers more than 10 px apart. The midpoint
                // becomes both the down and the last point, and the current scale becomes the base
                // for the pinch.
                float spacing = pointerSpacing(event);
                if (spacing > 0) {
                    zoomView.startSpacing = spacing;
                    if (zoomView.startSpacing > 10f && event.getPointerCount() >= 2) {
                        setMidpoint(zoomView.midpoint, event);
                        zoomView.downX = zoomView.midpoint.x;
                        zoomView.downY = zoomView.midpoint.y;
                        zoomView.lastX = zoomView.midpoint.x;
                        zoomView.lastY = zoomView.midpoint.y;

                        zoomView.mode = Mode.ZOOM;
                        zoomView.startScale = zoomView.scaleController.getScale();
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:

                // During a pinch, the midpoint's movement, normalised to the view size and
                // negated, pans the controller. The scale is startScale times the spacing ratio,
                // centred at the midpoint. Example: startScale 1.5 and spacing from 200 to 300
                // give factor 1.5 and zoom 1.5 + 0.75 = 2.25.
                if (zoomView.mode == Mode.ZOOM && event.getPointerCount() >= 2) {

                    setMidpoint(zoomView.midpoint, event);
                    x = zoomView.midpoint.x;
                    y = zoomView.midpoint.y;
                    float dx = (x - zoomView.lastX) / getWidth();
                    float dy = (y - zoomView.lastY) / getHeight();
                    zoomView.scaleController.pan(-dx, -dy);

                    spacing = pointerSpacing(event);
                    float factor = spacing / zoomView.startSpacing;
                    float scale = (factor - 1.0f) * zoomView.startScale;
                    zoomView.scaleController.zoomAt(zoomView.startScale + scale, x / getWidth(), y / getHeight());

                } else if (zoomView.mode == Mode.PAN) {
                    float dx = (x - zoomView.lastX) / getWidth();
                    float dy = (y - zoomView.lastY) / getHeight();
                    zoomView.scaleController.pan(-dx, -dy);

                } else {
                    // Panning begins only once a pointer has moved more than touchSlop from the
                    // down point.
                    if (zoomView.panEnabled) {
                        float dx = zoomView.downX - x;
                        float dy = zoomView.downY - y;
                        float dist = (float) Math.sqrt(dx * dx + dy * dy);
                        if (dist > zoomView.touchSlop) {
                            zoomView.mode = Mode.PAN;
                        }
                    }
                }

                zoomView.lastX = x;
                zoomView.lastY = y;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:

                // Lifting any pointer ends the gesture. A pan flings with its pixel-per-second
                // velocity normalised and negated like pan deltas; otherwise, bounds are refreshed
                // and a zero fling is issued. A scale below 1 then snaps back through reset.
                if (zoomView.mode == Mode.PAN) {
                    zoomView.velocityTracker.computeCurrentVelocity(1000, zoomView.maxVelocity);
                    zoomView.scaleController.fling(
                            -zoomView.velocityTracker.getXVelocity() / getWidth(),
                            -zoomView.velocityTracker.getYVelocity() / getHeight());
                } else {
                    zoomView.scaleController.refreshBounds();
                    zoomView.scaleController.fling(0, 0);
                }

                // The tracker is non-null here because it was obtained earlier in this call.
                zoomView.velocityTracker.recycle();
                zoomView.velocityTracker = null;
                zoomView.mode = Mode.UNDEFINED;

                if (zoomView.scaleController.getScale() < 1) {
                    zoomView.scaleController.reset();
                }

                break;
        }

        return 1;
    }


    /**
     * Cycles the zoom, anchored at the last down point and ignored while a zoom animation runs. A
     * scale within 0.5 of 1 goes to 2, one within 0.5 of 2 goes to 4, and any other scale zooms
     * quickly back to 1 from the current pan. Example: 1.2 goes to 2, 2.4 to 4, and 3.8 back to 1.
     */
    @Override
    protected void onDoubleTap() {

        if (child != null) {

            if (zoomView.zoomAnimation != null && zoomView.zoomAnimation.isRunning()) {
                return;
            }

            float currentScale = zoomView.scaleController.getScale();
            float x = zoomView.downX / getWidth();
            float y = zoomView.downY / getHeight();

            if (zoomView.zoomAnimation == null) {
                zoomView.zoomAnimation = new ZoomAnimation(zoomView, context);
            }

            if (Math.abs(currentScale - 1) <= 0.5) {
                zoomView.zoomAnimation.startAnimation(x, y, currentScale, 2, false);
            } else if (Math.abs(currentScale - 2) <= 0.5) {
                zoomView.zoomAnimation.startAnimation(x, y, currentScale, 4, false);
            } else {
                zoomView.zoomAnimation.startAnimation(
                        zoomView.scaleController.getPanX(),
                        zoomView.scaleController.getPanY(),
                        currentScale, 1, true);
            }

            startAnimation(zoomView.zoomAnimation);
        }
    }

    /**
     * Passing the current node does nothing. A new child gets a fresh fit scale, a reset
     * controller with its aspect ratio, and current values equal to the targets, so it appears
     * without easing from the previous child.
     */
    public void setChild(SpriteNode node) {

        if (child != node) {

            child = node;
            float childWidth = node.getWidth();
            float childHeight = node.getHeight();

            zoomView.fitScale = computeFitScale(childWidth, childHeight);

            if (zoomView.scaleController == null) {
                zoomView.scaleController = new ScaleController(context);
            }
            zoomView.scaleController.reset();
            zoomView.scaleController.setAspectRatio(getWidth(), getHeight(), childWidth, childHeight);

            zoomView.currentX = zoomView.targetX = zoomView.scaleController.getPanX();
            zoomView.currentY = zoomView.targetY = zoomView.scaleController.getPanY();
            // A controller scale of 1 means the child is drawn at its fitted size.
            zoomView.currentScale = zoomView.targetScale = zoomView.scaleController.getScale() * zoomView.fitScale;
        }
    }

    @Override
    protected void renderChildren(float timeDiff) {

        if (child != null && (child.getState() == 0 || child.isAnimating())) {

            // Push and pop keep this transform away from other nodes. Translating and then scaling
            // maps child point p to offset + scale * p, which is the inverse used for touches.
            context.pushMatrix();
            {
                float[] matrix = context.getViewMatrix();
                Matrix.translateM(matrix, 0, offsetX, offsetY, 0.0f);
                Matrix.scaleM(matrix, 0, zoomView.currentScale, zoomView.currentScale, 1.0f);

                context.applyMatrix();
                child.render(timeDiff);
                context.popMatrix();
            }
        }
    }

    @Override
    public void setRect(float x, float y, float width, float height) {

        // A new size updates the controller's aspect ratio, bounds and the fit scale; the drawn
        // scale catches up through the easing in update.
        super.setRect(x, y, width, height);

        if (child != null) {

            zoomView.scaleController.setAspectRatio(
                    width, height,
                    child.getWidth(), child.getHeight());

            zoomView.scaleController.refreshBounds();

            zoomView.fitScale = computeFitScale(child.getWidth(), child.getHeight());
        }
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    /**
     * Needs a child, and uses fitScale rather than currentScale, so it reports the unzoomed fitted
     * layout.
     */
    public float getCenterX() {
        return zoomView.fitScale * (-child.getWidth() / 2 + child.getAnchorX()) + getWidth() / 2;
    }

    public float getCenterY() {
        return zoomView.fitScale * (-child.getHeight() / 2 + child.getAnchorY()) + getHeight() / 2;
    }

    /**
     * Clears only the reference; the controller and zoom values stay as they were.
     */
    public SpriteNode detachChild() {

        SpriteNode backup = child;
        child = null;
        return backup;
    }

    public SpriteNode getChild() {
        return child;
    }

    @Override
    public void update() {

        super.update();

        if (child != null) {

            zoomView.scaleController.step();

            zoomView.targetX = zoomView.scaleController.getPanX();
            zoomView.targetY = zoomView.scaleController.getPanY();
            zoomView.targetScale = zoomView.scaleController.getScale() * zoomView.fitScale;

            // Each frame closes a third of the remaining gap. Example: from 1 toward 2 it goes
            // 1.333, then 1.556.
            zoomView.currentScale += (zoomView.targetScale - zoomView.currentScale) / 3;
            zoomView.currentX += (zoomView.targetX - zoomView.currentX) / 3;
            zoomView.currentY += (zoomView.targetY - zoomView.currentY) / 3;

            // At pan 0.5 with anchor 0, the child's centre lands at the view's centre. Example:
            // scale 1, child 1000 wide, view 800 gives offsetX = -500 + 400 = -100.
            offsetX = zoomView.currentScale * ((0.5f - zoomView.currentX) * child.getWidth()
                    - child.getWidth() / 2 + child.getAnchorX()) + getWidth() / 2;
            offsetY = zoomView.currentScale * ((0.5f - zoomView.currentY) * child.getHeight()
                    - child.getHeight() / 2 + child.getAnchorY()) + getHeight() / 2;

            child.update();
        }
    }
}
