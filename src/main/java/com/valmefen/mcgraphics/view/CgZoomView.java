/*
 * Hosts one content node inside a ZoomContent child whose rect is the viewport, and converts
 * between screen and content coordinates using the drawn scale and the viewport's offset. setZoom
 * and zoomTo drive the ScaleController directly and copy its resulting scale into currentScale and
 * targetScale. animateBounds stores a start and end rect that update() eases the viewport between
 * on each frame, before the children update. recycle() and clearContent() both detach the content;
 * only recycle() destroys it and resets the controller.
 */
package com.valmefen.mcgraphics.view;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.VelocityTracker;

import com.valmefen.mcgraphics.RenderContext;

/**
 * Zoomable viewport. Its ZoomContent child covers the viewport rect and handles pinch, pan, fling
 * and double tap; the gesture state and the ScaleController live here. Content coordinates are
 * measured from the content's top-left corner; getZoom() is the drawn content-to-view scale.
 */
public class CgZoomView extends SpriteNode {

    /**
     * UNDEFINED means no gesture is active; isZooming() and isZoomEnabled() read this value.
     */
    enum Mode {
        UNDEFINED, ZOOM, PAN
    }

    ScaleController scaleController;
    /**
     * Drawn scales and pans, where a pan of 0.5 is centred; setZoom sets current and target to the
     * same values so nothing animates.
     */
    float currentScale = 1f, targetScale = 1f, currentX = 0.5f, currentY = 0.5f, targetX = 0.5f, targetY = 0.5f;
    /**
     * The ScaleController stores scales relative to this value, so setZoom divides by it and
     * multiplies back.
     */
    float fitScale = 1f;
    VelocityTracker velocityTracker;
    Mode mode = Mode.UNDEFINED;
    final DragState dragState = new DragState();
    float downX, downY, lastX, lastY, startSpacing, startScale, touchSlop, maxVelocity;
    final PointF midpoint = new PointF();
    boolean panEnabled = true;
    ZoomAnimation zoomAnimation;

    private final ZoomContent zoomContent;
    private final float[] rectFrom = new float[4], rectTo = new float[4];
    private long rectStart, rectDuration;

    public CgZoomView(RenderContext context, float x, float y, float width, float height) {
        super(context, x, y, width, height);
        scaleController = new ScaleController(context);
        zoomContent = new ZoomContent(this, context, x, y, width, height);
        addChild(zoomContent, true);
        touchSlop = TouchConfig.getTouchSlop(context);
        maxVelocity = TouchConfig.getMaxVelocity();
    }

    public void setContent(SpriteNode content) {
        zoomContent.setChild(content);
        // The parent link is set by hand alongside setChild, so the content's parent is the
        // ZoomContent rather than this node.
        content.parent = zoomContent;
    }

    public SpriteNode getContent() {
        return zoomContent.getChild();
    }

    public void clearContent() {
        // The content is detached but not destroyed, so the caller still owns it.
        final SpriteNode content = zoomContent.detachChild();
        if (content != null)
            content.parent = null;
    }

    /**
     * Detaches and destroys the content and resets zoom and pan.
     */
    public void recycle() {
        final SpriteNode content = zoomContent.detachChild();
        if (content != null) {
            content.parent = null;
            content.destroy();
        }
        if (zoomAnimation != null)
            zoomAnimation.cancel();
        // The controller is reset after any running zoom animation has been cancelled.
        scaleController.reset();
    }

    /**
     * Sets the viewport, the rect the content is fitted into.
     */
    public void setViewport(float x, float y, float width, float height) {
        zoomContent.setRect(x, y, width, height);
    }

    public RectF getViewport() {
        return new RectF(zoomContent.getX(), zoomContent.getY(), zoomContent.getX() + zoomContent.getWidth(),
                zoomContent.getY() + zoomContent.getHeight());
    }

    /**
     * The node itself keeps its bounds; a new rect moves the viewport.
     */
    @Override
    public void setRect(float x, float y, float width, float height) {
        // Overridden so that a new rect moves only the viewport, not this node's own bounds.
        setViewport(x, y, width, height);
    }

    /**
     * Moves the viewport to the given rect over duration milliseconds.
     */
    public void animateBounds(float left, float top, float width, float height, long duration) {
        rectFrom[0] = zoomContent.getX();
        rectFrom[1] = zoomContent.getY();
        rectFrom[2] = zoomContent.getWidth();
        rectFrom[3] = zoomContent.getHeight();
        rectTo[0] = left;
        rectTo[1] = top;
        rectTo[2] = width;
        rectTo[3] = height;
        rectStart = context.getElapsedTime();
        // Clamped to at least 1 ms, so the division in update() is safe and a positive
        // rectDuration always means an animation is running.
        rectDuration = Math.max(1L, duration);
    }

    /**
     * Shows the content rect left..right, top..bottom as large as the viewport allows, at once.
     */
    public void zoomTo(float left, float top, float right, float bottom) {
        final SpriteNode content = getContent();
        if (content == null || right <= left || bottom <= top)
            return;
        // Example: a 400x300 viewport and the rect 0..200 by 0..100 give min(2, 3) = 2, so the
        // rect's width fills the viewport.
        final float scale = Math.min(zoomContent.getWidth() / (right - left),
                zoomContent.getHeight() / (bottom - top));
        // The pan is the rect's centre as a fraction of the content size.
        setZoom(scale, (left + right) / 2f / content.getWidth(), (top + bottom) / 2f / content.getHeight());
    }

    /**
     * Applies a drawn scale and a pan (0.5 is centred) at once.
     */
    public void setZoom(float zoom, float panX, float panY) {
        scaleController.stop();
        scaleController.setScale(zoom / fitScale);
        scaleController.setPanX(panX);
        scaleController.setPanY(panY);
        // Bounds are refreshed before the scale is read back, so currentScale holds whatever the
        // controller kept; the pan fields keep the arguments.
        scaleController.refreshBounds();
        currentScale = targetScale = scaleController.getScale() * fitScale;
        currentX = targetX = panX;
        currentY = targetY = panY;
    }

    public float getZoom() {
        return currentScale;
    }

    public float getPanX() {
        return scaleController.getPanX();
    }

    public float getPanY() {
        return scaleController.getPanY();
    }

    public float getOffsetX() {
        return zoomContent.getOffsetX();
    }

    public float getOffsetY() {
        return zoomContent.getOffsetY();
    }

    public boolean isZooming() {
        return mode == Mode.ZOOM || (zoomAnimation != null && zoomAnimation.isRunning())
                || scaleController.isAnimating();
    }

    /**
     * True while no pinch or pan is in progress.
     */
    public boolean isZoomEnabled() {
        return mode == Mode.UNDEFINED;
    }

    public void setScrollable(boolean scrollable) {
        panEnabled = scrollable;
    }

    private float contentAnchorX() {
        return getContent() != null ? getContent().getAnchorX() : 0f;
    }

    private float contentAnchorY() {
        return getContent() != null ? getContent().getAnchorY() : 0f;
    }

    public float toContentX(float x) {
        // Inverse of toScreenX: with viewport x 10, offset 20, scale 2 and anchor 0, screen 50
        // maps to (50 - 10 - 20) / 2 = 10.
        return (x - zoomContent.getX() - zoomContent.getOffsetX()) / currentScale + contentAnchorX();
    }

    public float toContentY(float y) {
        return (y - zoomContent.getY() - zoomContent.getOffsetY()) / currentScale + contentAnchorY();
    }

    public float toContentScale(float scale) {
        return scale / currentScale;
    }

    public float toScreenX(float x) {
        return zoomContent.getX() + zoomContent.getOffsetX() + (x - contentAnchorX()) * currentScale;
    }

    public float toScreenY(float y) {
        return zoomContent.getY() + zoomContent.getOffsetY() + (y - contentAnchorY()) * currentScale;
    }

    @Override
    public void update() {
        if (rectDuration > 0) {
            // Progress from 0 to 1 since animateBounds; once it reaches 1 the rect is applied a
            // final time and rectDuration is cleared to stop.
            float t = (context.getElapsedTime() - rectStart) / (float) rectDuration;
            if (t >= 1f) {
                t = 1f;
                rectDuration = 0;
            }
            // A quarter sine eases out; halfway through, t = 0.5 gives about 0.707 of the
            // distance.
            final float e = (float) Math.sin(t * Math.PI / 2);
            setViewport(rectFrom[0] + (rectTo[0] - rectFrom[0]) * e, rectFrom[1] + (rectTo[1] - rectFrom[1]) * e,
                    rectFrom[2] + (rectTo[2] - rectFrom[2]) * e, rectFrom[3] + (rectTo[3] - rectFrom[3]) * e);
        }
        super.update();
    }
}
