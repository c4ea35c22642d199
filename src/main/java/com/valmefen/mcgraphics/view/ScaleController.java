/*
 * Holds the zoom and pan of a view in normalized coordinates, where pan 0.5 is centred and the
 * scale is clamped to 0.7–16. Pan bounds come from the scale and the aspect ratio, so they widen
 * as the view zooms in. A fling copies the pan and the bounds into two AxisScroller springs. Each
 * later step, driven by the host's elapsed time, reads their positions back into panX and panY
 * until both settle. setScale and setAspectRatio leave the bounds unchanged until refreshBounds or
 * zoomAt recomputes them.
 */
package com.valmefen.mcgraphics.view;

import com.valmefen.mcgraphics.RenderContext;

public final class ScaleController {
    private float aspectRatio;
    private float panX;
    private float panY;
    private boolean animating;
    private final AxisScroller xSpring;
    private final AxisScroller ySpring;
    private RenderContext host;
    private float scale;
    private float boundsMinX;
    private float boundsMaxX;
    private float boundsMinY;
    private float boundsMaxY;

    public ScaleController(final RenderContext context) {
        this.xSpring = new AxisScroller(this);
        this.ySpring = new AxisScroller(this);
        this.boundsMinX = 0.0f;
        this.boundsMaxX = 0.0f;
        this.boundsMinY = 0.0f;
        this.boundsMaxY = 0.0f;
        this.host = context;
        this.reset();
    }

    /**
     * Half of the part of the view that lies beyond the screen, in view units: extent 2 gives
     * 0.25, so the pan may range over 0.25–0.75; an extent of 1 or less gives 0 and pins the pan
     * at 0.5.
     */
    private static float edgeMargin(final float imageScale) {
        return Math.max(0.0f, 0.5f * ((imageScale - 1.0f) / imageScale));
    }

    /**
     * The axis with the larger relative size keeps the full scale; with aspectRatio 2 the x extent
     * is scale and the y extent is scale/2.
     */
    private float getXExtent() {
        return Math.min(this.scale, this.scale * this.aspectRatio);
    }

    private float getYExtent() {
        return Math.min(this.scale, this.scale / this.aspectRatio);
    }

    private void clampScale() {
        if (this.scale < 0.7f) {
            this.scale = 0.7f;
        }
        else if (this.scale > 16.0f) {
            this.scale = 16.0f;
        }
    }
    
    private void updateBounds() {
        final float xe = this.getXExtent();
        final float ye = this.getYExtent();
        this.boundsMinX = 0.5f - edgeMargin(xe);
        this.boundsMaxX = edgeMargin(xe) + 0.5f;
        this.boundsMinY = 0.5f - edgeMargin(ye);
        this.boundsMaxY = edgeMargin(ye) + 0.5f;
    }

    public final void reset() {
        this.xSpring.reset();
        this.ySpring.reset();
        this.xSpring.setDamping(2.0f);
        this.ySpring.setDamping(2.0f);
        this.xSpring.setSpring(150.0f, 1.0f);
        this.ySpring.setSpring(150.0f, 1.0f);
        this.scale = 1.0f;
        this.panX = 0.5f;
        this.panY = 0.5f;
        this.refreshBounds();
        this.animating = false;
    }

    public final void setPanX(final float panX) {
        this.panX = panX;
    }

    /**
     * Screen deltas are divided by the extent, so at extent 2 a drag of 0.1 moves the pan by 0.05;
     * past a bound, motion further outward is cut to 40%.
     */
    public final void pan(final float dx, final float dy) {
        float panDx = dx / this.getXExtent();
        float panDy = dy / this.getYExtent();
        // Resist panning further past the bounds
        if (this.panX > this.boundsMaxX && panDx > 0.0f || this.panX < this.boundsMinX && panDx < 0.0f) {
            panDx *= 0.4f;
        }
        if (this.panY > this.boundsMaxY && panDy > 0.0f || this.panY < this.boundsMinY && panDy < 0.0f) {
            panDy *= 0.4f;
        }
        this.panX = panDx + this.panX;
        this.panY = panDy + this.panY;
    }

    public final void zoomAt(final float newScale, final float centerX, final float centerY) {
        final float oldXExtent = this.getXExtent();
        final float oldYExtent = this.getYExtent();
        this.scale = newScale;
        this.clampScale();
        final float newXExtent = this.getXExtent();
        final float newYExtent = this.getYExtent();
        // Shift the pan so the zoom centre stays in place
        this.panX = (1.0f / oldXExtent - 1.0f / newXExtent) * (centerX - 0.5f) + this.panX;
        this.panY += (1.0f / oldYExtent - 1.0f / newYExtent) * (centerY - 0.5f);
        this.updateBounds();
    }

    public final void setAspectRatio(final float windowW, final float windowH, final float viewW, final float viewH) {
        final float ratio = viewW / viewH / (windowW / windowH);
        if (ratio != this.aspectRatio) {
            this.aspectRatio = ratio;
        }
    }

    public final float getPanX() {
        return this.panX;
    }
    
    public final void setPanY(final float panY) {
        this.panY = panY;
    }

    /**
     * Velocities are divided by the extent like pan deltas, and the current bounds become the
     * springs' limits, so the bounds must be up to date before a fling.
     */
    public final void fling(final float vx, final float vy) {
        final long time = this.host.getElapsedTime();
        this.xSpring.setState(this.panX, vx / this.getXExtent(), time);
        this.ySpring.setState(this.panY, vy / this.getYExtent(), time);
        this.xSpring.setMin(this.boundsMinX);
        this.xSpring.setMax(this.boundsMaxX);
        this.ySpring.setMin(this.boundsMinY);
        this.ySpring.setMax(this.boundsMaxY);
        if (!this.animating) {
            this.animating = true;
        }
    }

    public final float getPanY() {
        return this.panY;
    }
    
    public final void setScale(final float scale) {
        this.scale = scale;
    }
    
    public final float getScale() {
        return this.scale;
    }

    public final void step() {
        if (!this.animating) {
            return;
        }
        // Both springs step with the same time, and their positions overwrite the pan, so setPanX
        // or setPanY has no lasting effect while animating.
        final long time = this.host.getElapsedTime();
        this.xSpring.step(time);
        this.ySpring.step(time);
        final boolean xSettle = this.xSpring.isSettled(0.1f, 0.1f);
        final boolean ySettle = this.ySpring.isSettled(0.1f, 0.1f);
        this.panX = this.xSpring.getPosition();
        this.panY = this.ySpring.getPosition();
        if (xSettle && ySettle) {
            this.animating = false;
        }
    }

    public final void stop() {
        this.animating = false;
    }

    public final void refreshBounds() {
        this.clampScale();
        this.updateBounds();
    }

    public final boolean isAnimating() {
        return this.animating;
    }
}
