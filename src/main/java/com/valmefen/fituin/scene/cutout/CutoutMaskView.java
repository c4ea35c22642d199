/*
 * Groups the source view and the canvas view into one content node for the zoom view, sized and
 * anchored like the canvas, and passes its touches on to the canvas view.
 */
package com.valmefen.fituin.scene.cutout;

import android.view.MotionEvent;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.view.SpriteNode;

final class CutoutMaskView extends SpriteNode {

    private CutoutScene scene;
    
    public CutoutMaskView(CutoutScene scene, RenderContext renderContext, SpriteNode canvas) {
        super(renderContext, canvas.getX(), canvas.getY(), canvas.getWidth(), canvas.getHeight(), canvas.getAnchorX(), canvas.getAnchorY());
        this.scene = scene;
    }
    
    @Override
    public int dispatchTouchEvent(MotionEvent e) {
        // While saving, touches are swallowed by returning 1, so the mask cannot be edited during
        // the save preview.
        return scene.saving ? 1 : scene.canvasView.dispatchTouchEvent(e);
    }

}
