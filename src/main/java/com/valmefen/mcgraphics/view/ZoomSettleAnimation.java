/*
 * Moves the scale controller from its pan and scale at the start to the goal given to setTarget;
 * setTarget only stores the goal, and the starting values are read in onStart. Each step writes
 * pan and scale straight onto the controller.
 */
package com.valmefen.mcgraphics.view;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.animation.Animation;

final class ZoomSettleAnimation extends Animation {

    private CgZoomView zoomView;

    private float startX;
    private float targetX;
    private float startY;
    private float targetY;
    private float startScale;
    private float targetScale;

    public ZoomSettleAnimation(CgZoomView zoomView, RenderContext renderer) {
        super(renderer);
        this.zoomView = zoomView;
    }

    @Override
    public float interpolate(float value) {
        // Identity; the easing curves are chosen in onUpdate.
        return value;
    }

    @Override
    protected void onStart() {
        super.onStart();
        startX = zoomView.scaleController.getPanX();
        startY = zoomView.scaleController.getPanY();
        startScale = zoomView.scaleController.getScale();
    }

    public void setTarget(float targetX, float targetY, float targetScale) {
        this.targetX = targetX;
        this.targetY = targetY;
        this.targetScale = targetScale;
    }

    @Override
    protected void onUpdate(SpriteNode node, float step) {

        double radian;
        float ratio;
        float x, y, scale;

        // When zooming in, scale follows the slow-start 1 - cos curve while pan follows the
        // fast-start sine, and otherwise the curves swap. Example: step 0.5, scale 1 to 3: 1 + 2 *
        // 0.293 = 1.586, with the pan about 70.7 percent of the way.
        if (targetScale > startScale) {

            radian = step * Math.PI / 2;
            ratio = (float) Math.sin(radian);
            radian = step * Math.PI / 2;
            scale = startScale + (targetScale - startScale) * (float) (1 - Math.cos(radian));

            x = startX + ratio * (targetX - startX);
            y = startY + ratio * (targetY - startY);

        } else {

            radian = step * Math.PI / 2;
            ratio = (float) (1 - Math.cos(radian));
            radian = step * Math.PI / 2;
            scale = startScale + (targetScale - startScale) * (float) Math.sin(radian);

            x = startX + ratio * (targetX - startX);
            y = startY + ratio * (targetY - startY);
        }

        zoomView.scaleController.setPanX(x);
        zoomView.scaleController.setPanY(y);
        zoomView.scaleController.setScale(scale);
    }
}
