/*
 * Catches touches above the list. While the list is expanded, a touch calls the panel's showList
 * and counts as handled; otherwise the touch passes through.
 */
package com.valmefen.fituin.scene.shop;

import android.view.MotionEvent;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.view.SpriteNode;

/**
 * Dark layer over the area above the list, drawn at 0.6 × expandProgress opacity.
 */
final class ShopScrim extends SpriteNode {
    private ShopPanel owner;


    public ShopScrim(ShopPanel panel, RenderContext renderContext) {
        super(renderContext);
        this.owner = panel;
    }

    @Override
    public final int onSelfTouch(final MotionEvent motionEvent) {
        // Returns 1 when the touch is consumed and 0 otherwise.
        int handled = 0;
        if (this.owner.listView.isExpanded()) {
            this.owner.showList();
            handled = 1;
        }
        return handled;
    }

    @Override
    public final void render(final float alpha) {
        this.getRenderContext().setColor(0.0f, 0.0f, 0.0f, 0.6f * this.owner.expandProgress);
        this.getRenderContext().drawQuad(0.0f, 0.0f, this.getWidth(), this.getHeight());
    }

    /**
     * Nothing to do here, since ShopPanel sets the rect on every frame.
     */
    @Override
    public final void update() {
    }
}
