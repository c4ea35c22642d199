/*
 * Plays a short scale wobble on the scene's canvas view around a pivot that the constructor sets
 * directly on the canvas.
 */
package com.valmefen.fituin.scene.cutout;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.animation.Animation;
import com.valmefen.mcgraphics.view.SpriteNode;

final class CutoutScaleAnimation extends Animation {
    
    private CutoutScene scene; 

    public CutoutScaleAnimation(CutoutScene scene, RenderContext renderContext, float pivotX, float pivotY) {
        super(renderContext);
        this.scene = scene;
        scene.canvasView.setPivot(pivotX, pivotY);
    }
    
    @Override
    public float interpolate(float input) {
        // Timing is linear; all shaping happens in onUpdate.
        return input;
    }

    @Override
    protected void onUpdate(SpriteNode view, float value) {
        // This is a damped sine: two full cycles, amplitude up to 5 percent, zero at both ends.
        // For example, value 0.125 gives 0.05 × (1 − sin(π/16)) × sin(π/2) ≈ 0.040, a scale of
        // about 1.040.
        float wobble = (float) (0.05f * (1 - Math.sin(Math.PI * value / 2)) * Math.sin(Math.PI * 4 * value));
        scene.canvasView.setScaleImmediate(1 + wobble);
    }

}
