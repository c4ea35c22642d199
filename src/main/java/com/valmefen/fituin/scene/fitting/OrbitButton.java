/*
 * Draws a round button at a polar offset from its own origin, and hides and disables it while it
 * is selected. setPolar turns an angle and radius into offsetX and offsetY. onStep draws a tinted
 * background sprite and the icon at that offset, and containsPoint and isPointInside subtract the
 * same offset so that hit tests follow the drawn position.
 */
package com.valmefen.fituin.scene.fitting;

import android.view.MotionEvent;

import com.valmefen.fituin.util.AppUtils;
import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.sprite.Sprite;
import com.valmefen.mcgraphics.view.CgButton;

final class OrbitButton extends CgButton {
    private ProductListView scene;
    private float offsetX = 0.0F;
    private float offsetY = 0.0F;
    private float radius = 0.0F;
    private double angle = 0.0D;
    /**
     * While true, onStep draws nothing and dispatchTouchEvent returns 0 at once.
     */
    private boolean selected = false;


    public OrbitButton(ProductListView scene, RenderContext parent, int zOrder, Sprite buttonSprite) {
        super(parent, zOrder);
        this.scene = scene;
        this.setBounds(0.0F, 0.0F, 100.0F, 100.0F, 50.0F, 50.0F);
        this.setImages(null, null, buttonSprite);
    }

    @Override
    public final int dispatchTouchEvent(MotionEvent ev) {
        if (this.selected) {
            return 0;
        } else {
            tempMatrix.reset();
            tempMatrix.postTranslate(this.offsetX, this.offsetX);
            MotionEvent fixed = AppUtils.transformEvent(ev, tempMatrix);
            int result = super.dispatchTouchEvent(ev);
            fixed.recycle();
            return result;
        }
    }

    /**
     * The angle is in radians. For example, angle 0 with radius 80 gives offsets (80, 0), and
     * angle PI/2 gives about (0, 80); angle and radius are kept for the getters.
     */
    public final void setPolar(double angle, float radius) {
        this.offsetX = (float) (radius * Math.cos(angle));
        this.offsetY = (float) (radius * Math.sin(angle));
        this.angle = angle;
        this.radius = radius;
    }

    @Override
    protected final void onStep(float alpha) {
        if (!this.selected) {
            this.getRenderContext().setColor(0.23529412F * alpha, 0.4117647F * alpha, 0.65882355F * alpha, alpha * 0.65F);
            // contentOffsetY is added on top of the polar offset for both the background and the
            // icon.
            this.scene.spriteSheet.getSprite(74).drawScaled(this.offsetX, this.offsetY + this.contentOffsetY, 1.2F);
            this.getRenderContext().setColor(alpha * 1.0F, alpha * 1.0F, alpha * 1.0F, alpha * 0.8F);
            this.getIcon().draw(this.offsetX, this.offsetY + this.contentOffsetY);
        }

    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    protected final boolean containsPoint(float x, float y) {
        // Shifting the point back by the offset makes the base hit test see it relative to the
        // drawn position.
        return super.containsPoint(x - this.offsetX, y - this.offsetY);
    }

    @Override
    public final boolean isPointInside(float x, float y) {
        return super.isPointInside(x - this.offsetX, y - this.offsetY);
    }

    public final float getRadius() {
        return this.radius;
    }

    public final double getAngle() {
        return this.angle;
    }

    public final float getOffsetX() {
        return this.offsetX;
    }

    public final float getOffsetY() {
        return this.offsetY;
    }
}
