/*
 * Draws a check toggle for a product item as a radius-29 disc with an icon from the owner's
 * iconBatch on top: a red-orange disc with sprite 90 when checked, a light-grey one with sprite 89
 * otherwise. setChecked only stores the flag, and the next onStep draws the new look.
 */
package com.valmefen.fituin.scene.shop;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.view.CgButton;

final class CheckToggleButton extends CgButton {
    private boolean checked;
    private ProductItemView owner;


    public CheckToggleButton(ProductItemView view, RenderContext renderContext, int layer, float x, float y, float angle, float w, float h, float width) {
        // Layer 2, a 120 by 120 box pivoted at its centre (60, 60).
        super(renderContext, 2, 0.0f, 0.0f, 120.0f, 120.0f, 60.0f, 60.0f);
        this.owner = view;
    }

    @Override
    protected final void onStep(float alpha) {
        if (this.checked) {
            // Colours are premultiplied by alpha: at alpha 1 the disc is (1, 55/255, 16/255), and
            // at alpha 0.5 each channel halves.
            this.getRenderContext().setColor(alpha, 55.0f * alpha / 255.0f, 16.0f * alpha / 255.0f, alpha);
            this.getRenderContext().fillCircle(0.0f, this.getOffsetY(), 29.0f);
            this.getRenderContext().setColor(alpha, alpha, alpha, alpha);
            this.owner.iconBatch.getSprite(90).draw(1.0f, this.getOffsetY());
        }
        else {
            final float gray = 212.0f * alpha / 255.0f;
            this.getRenderContext().setColor(gray, gray, gray, alpha);
            this.getRenderContext().fillCircle(0.0f, this.getOffsetY(), 29.0f);
            this.getRenderContext().setColor(alpha, alpha, alpha, alpha);
            this.owner.iconBatch.getSprite(89).draw(1.0f, this.getOffsetY());
        }
    }

    public final void setChecked(final boolean checked) {
        this.checked = checked;
    }

    public final boolean isChecked() {
        return this.checked;
    }
}
