/*
 * Provides a draggable handle that scales and rotates a target node around the selected item of a
 * ProductListView. Dragging moves the handle itself. Its distance and angle from the item's
 * on-screen centre, converted back through the canvas zoom, become the target's scale and Z
 * rotation. setTarget attaches or clears the node, and onStep draws the handle with a press shade
 * that eases in and out.
 */
package com.valmefen.fituin.scene.fitting;

import android.view.MotionEvent;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.view.SpriteNode;

final class RotateHandle extends SpriteNode {
    private ProductListView scene;
    private float touchStartX;
    private float touchStartY;
    private boolean touching = false;
    private SpriteNode target = null;
    private float pressProgress = 0.0F;

    public RotateHandle(ProductListView scene, RenderContext ctx, int id) {
        super(ctx, 100);
        this.scene = scene;
        this.setBounds(0.0F, 0.0F, 100.0F, 100.0F, 50.0F, 50.0F);
    }

    @Override
    protected final void onStep(float alpha) {
        this.getRenderContext().setColor(0.8862745F * alpha, 0.95686275F * alpha, 0.9843137F * alpha, alpha);
        this.scene.spriteSheet.getSprite(74).draw(0.0F, 0.0F);
        float targetState = this.touching ? 1.0F : 0.0F;
        // pressProgress moves a fifth of the remaining distance each frame, giving 0.2, 0.36 and
        // 0.488 over the first frames of a press; the shade is skipped once it drops to 0.01 or
        // below.
        this.pressProgress += (targetState - this.pressProgress) / 5.0F;
        if (this.pressProgress > 0.01F) {
            float pa = this.pressProgress;
            this.getRenderContext().setColor(0.2F * pa, 0.2F * pa, 0.2F * pa, 0.4F * pa);
            this.scene.spriteSheet.getSprite(74).draw(0.0F, 0.0F);
        }

        this.getRenderContext().setColor(0.2F * alpha, 0.2F * alpha, 0.2F * alpha, 0.8F * alpha);
        this.scene.spriteSheet.getSprite(78).draw(0.0F, 0.0F);
    }

    @Override
    protected final int onSelfTouch(MotionEvent event) {
        int ret = 1;
        float x = event.getX();
        float y = event.getY();
        // The cases are MotionEvent action codes: 0 down, 1 up, 2 move and 3 cancel.
        switch (event.getAction()) {
            case 0:
                this.touching = true;
                // The start point is recorded only on down; each move adds the offset from it to
                // the handle's current location.
                this.touchStartX = x;
                this.touchStartY = y;
                break;
            case 1:
            case 3:
                this.touching = false;
                // up and cancel fall through and report the event as not consumed
            default:
                ret = 0;
                break;
            case 2:
                if (this.scene.selectedItem != null) {
                    this.setLocation(this.getX() + x - this.touchStartX, this.getY() + y - this.touchStartY);
                    float scale = this.scene.canvas.getZoom();
                    float centerX = this.scene.canvas.toScreenX(this.scene.selectedItem.getX());
                    float centerY = this.scene.canvas.toScreenY(this.scene.selectedItem.getY());
                    float tdx = this.getX() - centerX;
                    float tdy = this.getY() - centerY;
                    // dist is converted to canvas units through the zoom and then divided by the
                    // item's half-diagonal r, so a handle at corner distance gives scale 1. For
                    // example, half sizes 60 and 80 give r 100, and a handle 200 px away at zoom 1
                    // gives scale 2.
                    float dist = (float) Math.sqrt(tdx * tdx + tdy * tdy) / scale;
                    double angle = Math.atan2(tdy, tdx);
                    float halfW = this.scene.selectedItem.getWidth() * 0.5F;
                    float halfH = this.scene.selectedItem.getHeight() * 0.5F;
                    float r = (float) Math.sqrt(halfW * halfW + halfH * halfH);
                    // the handle sits at the item's corner, so measure from the corner's rest angle
                    double startAngle = Math.atan2(-halfH, halfW);
                    this.target.setScaleImmediate(dist / r);
                    this.target.setRotationZImmediate((float) Math.toDegrees(angle - startAngle));
                }
                break;
        }

        return ret;
    }

    /**
     * A non-null target sets node state 0; null clears the target and sets state 4.
     */
    public final void setTarget(SpriteNode target) {
        if (target != null) {
            this.target = target;
            this.setState(0);
        } else {
            this.target = null;
            this.setState(4);
        }

    }

}
