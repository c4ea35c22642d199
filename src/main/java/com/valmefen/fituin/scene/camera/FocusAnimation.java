/*
 * Plays the camera-switch flip: it turns the preview from 0 to 180 degrees about Y and pushes it
 * back in depth, easing out. onStep uses the angle to swap slots at 90 degrees. When the flip
 * ends, the animation resets the rotation, aligns pendingIndex and marks the preview as running.
 */
package com.valmefen.fituin.scene.camera;

import android.view.animation.DecelerateInterpolator;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.animation.Animation;
import com.valmefen.mcgraphics.view.SpriteNode;

final class FocusAnimation extends Animation {
    private CameraView view;

    @Override
    protected final void onStart() {
        super.onStart();

        /* Reset rotation angle */
        getTarget().setRotationY(0, true);
    }

    @Override
    protected final void onUpdate(SpriteNode node, float interpolation) {
        // Depth is 0 at both ends and -300 at the midpoint.
        float depth = (float) (Math.sin(interpolation * Math.PI) * -300.0);

        float angle = 180 * interpolation;

        /* Rotate the preview */
        getTarget().setRotationY(angle, true);

        /* Translate the preview */
        getTarget().setPosition(view.getX(), view.getY(), depth, true);
    }

    /**
     * onHidden fires before the view's state is reset.
     */
    @Override
    protected final void onEnd() {
        super.onEnd();

        if (view.listener != null) {
            view.listener.onHidden();
        }

        /* Reset rotation */
        getTarget().setRotationY(0, true);

        /* Reset preview index */
        view.pendingIndex = view.currentIndex;

        /* Mark the preview as running */
        view.previewing = true;
    }

    public FocusAnimation(CameraView view, RenderContext renderContext) {
        super(renderContext);
        this.view = view;

        setInterpolator(new DecelerateInterpolator());
    }
}
