/*
 * Draws the cutout image with a tinted copy of the source under it while the mask overlay is on,
 * and sends touches to the scene's mask editor. drawFrame picks the tint and crops the source
 * sprite to the same source rect. drawImage then draws that source and resets the colour before
 * the base view draws the cutout. Both overrides change nothing while scene.maskEnabled is off or
 * scene.saving is set, so the save preview shows the plain cutout.
 */
package com.valmefen.fituin.scene.cutout;

import android.view.MotionEvent;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.sprite.SpriteSurface;
import com.valmefen.mcgraphics.view.CgImageView;

final class CutoutCanvasView extends CgImageView {
    
    private CutoutScene scene; 
    
    public CutoutCanvasView(CutoutScene scene, RenderContext renderContext, SpriteSurface sprite) {
        super(renderContext, sprite);
        this.scene = scene;
    }
    
    @Override
    public int dispatchTouchEvent(MotionEvent event) {
        // Touches are turned into this view's image coordinates, so the mask editor works in the
        // same space as the canvas pixels.
        float x = toImageX(event.getX());
        float y = toImageY(event.getY());
        // The last argument is true only when zooming is enabled and exactly one finger is down.
        // Returning 1 marks the event as consumed and 0 lets it pass on.
        if (scene.maskEditor.handleTouch(event.getAction(), x, y, scene.zoomView.isZoomEnabled() && event.getPointerCount() == 1)) {
            return 1;
        }
        return 0;
    }
    
    @Override
    protected void drawFrame(float srcX, float srcY, float srcWidth, float srcHeight, float alpha) {
        if (scene.maskEnabled && !scene.saving) {
            // The tint is premultiplied at half the given alpha: red when the tool panel is
            // flipped, green otherwise. For example, alpha 1 gives (0.5, 0.167, 0.167, 0.5) for
            // red.
            float dimmed = 0.5f * alpha;
            if (scene.toolPanel.isFlipped()) {
                getRenderContext().setColor(dimmed, dimmed / 3, dimmed / 3, dimmed);
            } else {
                getRenderContext().setColor(dimmed / 3, dimmed, dimmed / 3, dimmed);
            }
            scene.sourceSprite.setSourceRect(srcX, srcY, srcWidth, srcHeight);
        }
        super.drawFrame(srcX, srcY, srcWidth, srcHeight, alpha);
    }

    @Override
    protected void drawImage(float x, float y, float scaleX, float scaleY, float alpha) {
        // The source goes under the cutout in the tint drawFrame set, showing what the mask leaves
        // out.
        if (scene.maskEnabled && !scene.saving) {
            scene.sourceSprite.drawScaled(x + scene.sourceSprite.getOffsetX() * scaleX, y + scene.sourceSprite.getOffsetY() * scaleY, scaleX, scaleY);
            // A neutral premultiplied colour is restored so the cutout itself is drawn untinted.
            getRenderContext().setColor(alpha, alpha, alpha, alpha);
        }
        super.drawImage(x, y, scaleX, scaleY, alpha);
    }

}
