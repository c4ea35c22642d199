/*
 * A non-clickable section header row. Binding sizes it to 720 wide: 120 tall with a left-aligned
 * title at size 36 when the item has a text resource, otherwise 96 tall with no text. Drawing adds
 * a grey bar 4 units high along the bottom, inset 32 units from each side.
 */
package com.valmefen.fituin.scene.settings;

import android.graphics.Paint;

import com.valmefen.mcgraphics.RenderContext;

public final class SettingHeaderItemView extends SettingItemView {
    public SettingHeaderItemView(RenderContext renderContext) {
        super(renderContext);
        setClickable(false);
    }

    @Override
    protected final void onStep(float alpha) {
        super.onStep(alpha);
        getRenderContext().setColor(201.0F * alpha / 255F, 203.0F * alpha / 255F, 205.0F * alpha / 255F, alpha);
        getRenderContext().drawQuad(32F, getHeight() - 4F, getWidth() - 64F, 4F);
    }

    @Override
    public final void bind(int position, SettingItem item) {
        super.bind(position, item);
        // A text resource of 0 marks a spacer header, like the first entry in the logout group.
        setRect(0, 0, 720, item.getTextRes() > 0 ? 120 : 96);

        if (item.getTextRes() > 0) {
            // The text colour is 74/81/88 out of 255.
            setTextColor(0.2901961F, 0.31764707F, 0.34509805F, 1F);
            setText(getContext().getString(item.getTextRes()), 36F);
            setTextAlign(Paint.Align.LEFT);
            setTextOffset(55F, 22F);
        } else {
            setText(null, 0.0F);
        }
    }
}
