/*
 * A full-screen shop layer that stacks a dimming scrim, the product list and, while shown, a
 * product strip under the list. Most public methods delegate to the list. Each update() runs the
 * list first and then eases expandProgress toward the list's own progress by a fifth per frame. It
 * then sizes the scrim to the area above the list's top edge and keeps the strip pinned under the
 * list's bottom edge. The scrim reads expandProgress and listView directly.
 */
package com.valmefen.fituin.scene.shop;

import com.valmefen.fituin.bean.Product;
import com.valmefen.fituin.scene.product.ProductStripListener;
import com.valmefen.fituin.scene.product.ProductStripView;
import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.view.SpriteNode;

import java.util.ArrayList;

public final class ShopPanel extends SpriteNode implements ShopActions {
    private ProductStripView strip;
    ProductListView listView;
    /**
     * ShopScrim reads this for its opacity.
     */
    float expandProgress;
    private float expandTarget;
    private ShopScrim scrim;
    private ArrayList<Product> products;
    private ProductStripListener actions;

    public ShopPanel(RenderContext renderContext, ArrayList<Product> products, ProductStripListener actions) {
        super(renderContext, 0.0f, 0.0f, renderContext.getDesignWidth(), renderContext.getDesignHeight());
        this.scrim = new ShopScrim(this, this.getRenderContext());
        this.addChild(this.scrim, true);
        this.listView = new ProductListView(renderContext);
        this.listView.setActions(this);
        this.addChild(this.listView, true);
        this.expandTarget = 0.0f;
        this.expandProgress = 0.0f;
        this.products = products;
        this.actions = actions;
    }

    @Override
    public final void onHide() {
        if (this.strip != null) {
            // Child 0 is the strip, because onShow inserts it at that position.
            this.removeChildAt(0, true);
            this.strip.release();
            this.strip = null;
        }
    }

    @Override
    public final void onShow() {
        if (this.strip == null) {
            // The strip is one unit taller than the list's bar and placed one unit above its
            // bottom edge, so the strip and the list overlap by one unit.
            final float height = this.listView.getBarHeight() + 1.0f;
            (this.strip = new ProductStripView(this.getRenderContext(), this.products, 10, height, this.actions)).setRect(0.0f, this.listView.getBottomEdge() - 1.0f, this.getWidth(), height);
            this.insertChild(0, this.strip);
        }
    }

    public final void scrollToTop(final int index) {
        this.listView.scrollToTop(index);
    }

    public final void setScroll(final float scroll) {
        this.listView.setScroll(scroll);
    }

    public final float getExpandProgress() {
        return this.expandProgress;
    }

    public final float getMaxScroll() {
        return this.listView.getMaxScroll();
    }

    public final void showList() {
        // Calls setExpanded with false over 220 ms; the scrim calls this to collapse an expanded
        // list.
        this.listView.setExpanded(false, 220L, true);
    }

    public final void hideList() {
        this.listView.hideList();
    }

    public final void resetList() {
        this.listView.resetList();
    }

    public final boolean isListExpanded() {
        return this.listView.isExpanded();
    }

    public final SpriteNode getListView() {
        return this.listView;
    }

    @Override
    public final void update() {
        this.listView.update();
        this.expandTarget = this.listView.getExpandProgress();
        if (this.expandProgress != this.expandTarget) {
            // Closes a fifth of the gap per frame: from 0 toward 1 it goes 0.2, 0.36, 0.488, then
            // snaps once within 0.0005.
            this.expandProgress += (this.expandTarget - this.expandProgress) / 5.0f;
            if (Math.abs(this.expandProgress - this.expandTarget) < 5.0E-4f) {
                this.expandProgress = this.expandTarget;
            }
        }
        this.scrim.setRect(0.0f, 0.0f, this.getWidth(), this.listView.getTopEdge());
        this.scrim.update();
        if (this.strip != null) {
            this.strip.setLocation(0.0f, this.listView.getBottomEdge() - 1.0f);
            this.strip.update();
        }
    }
}
