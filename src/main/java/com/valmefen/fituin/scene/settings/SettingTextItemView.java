/*
 * A plain settings row. Binding sizes it to 720 by 96 and shows the item's string left-aligned at
 * size 28, offset 55 from the left, with a light grey pressed colour. Drawing adds a thin divider
 * along the bottom edge.
 */
package com.valmefen.fituin.scene.settings;

import android.graphics.Paint;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.view.CgButton;

public class SettingTextItemView extends SettingItemView {
    public SettingTextItemView(RenderContext renderContext) {
        super(renderContext);
    }

    @Override
    protected final void onStep(float alpha) {
        super.onStep(alpha);
        // The divider colour is 228/229/230 premultiplied by alpha, drawn 1 unit thick at the
        // bottom edge.
        getRenderContext().setColor(228.0F * alpha / 255F, 229.0F * alpha / 255F, 230.0F * alpha / 255F, alpha);
        getRenderContext().drawLine(32F, getHeight(), getWidth() - 64F, getHeight(), 1.0F);
    }

    @Override
    public void bind(int position, SettingItem item) {
        super.bind(position, item);
        setRect(0, 0, 720, 96);

        if (item.getTextRes() > 0) {
            setTextColor(0.2901961F, 0.31764707F, 0.34509805F, 1F);
            setText(getContext().getString(item.getTextRes()), 28F);
            setTextAlign(Paint.Align.LEFT);
            setTextOffset(55F, 0);
        } else {
            // Rows without a text resource get a single space at size 1.
            setText(" ", 1.0F);
        }

        // The pressed colour is 237/238/239 out of 255; it is set again on every bind.
        setStateColor(CgButton.ButtonState.PRESSED, 0.92941177F, 0.93333334F, 0.9372549F, 1F);
    }
}
