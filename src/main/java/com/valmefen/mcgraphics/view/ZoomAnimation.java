/*
 * Runs the double-tap zoom on the owning view's scale controller, from a start scale to a target
 * scale anchored at a normalised point. Scale eases out along a quarter sine. In fast mode the pan
 * also moves from the start point toward the centre (0.5, 0.5) along 1 - cos, the duration is 300
 * instead of 150, and the controller is reset when it ends.
 */
package com.valmefen.mcgraphics.view;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.animation.Animation;

final class ZoomAnimation extends Animation {

    private CgZoomView zoomView;

    private float startX;
    private float startY;
    private float startScale;
    private float targetScale;

    private boolean fastZoom;

    public ZoomAnimation(CgZoomView zoomView, RenderContext renderer) {
        super(renderer);
        this.zoomView = zoomView;
    }

    @Override
    public float interpolate(float value) {
        // Identity, because the easing curves are applied in onUpdate.
        return value;
    }

    public Animation startAnimation(float x, float y, float startScale, float targetScale, boolean fastZoom) {

        this.startX = x;
        this.startY = y;
        this.startScale = startScale;
        this.targetScale = targetScale;
        this.fastZoom = fastZoom;

        if (fastZoom) {
            setDuration(300L);
        } else {
            setDuration(150L);
        }

        return this;
    }

    @Override
    protected void onUpdate(SpriteNode node, float step) {

        double radian = step * Math.PI / 2;
        // Example: step 0.5 gives sin(pi/4) of about 0.707, so a zoom from 1 to 2 is at about
        // 1.707.
        float scale = startScale + (targetScale - startScale) * (float) Math.sin(radian);

        if (fastZoom) {
            radian = step * Math.PI / 2;
            float ratio = (float) (1 - Math.cos(radian));
            float x = startX + ratio * (0.5f - startX);
            float y = startY + ratio * (0.5f - startY);

            zoomView.scaleController.setPanX(x);
            zoomView.scaleController.setPanY(y);
        }

        zoomView.scaleController.zoomAt(scale, startX, startY);
    }

    @Override
    protected void onEnd() {
        super.onEnd();
        if (fastZoom) {
            zoomView.scaleController.reset();
        }
    }
}
