/*
 * An animation that writes its time value into the owner's card on each update. Mode 0 sets the
 * card's target scale, and any other mode sets the target alpha of detail sprite index, which the
 * card then eases toward.
 */
package com.valmefen.fituin.scene.shop;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.animation.Animation;
import com.valmefen.mcgraphics.view.SpriteNode;

final class ShopMoveAnimation extends Animation {
    private final int index;
    private final int mode;
    private ProductItemView view;

    public ShopMoveAnimation(ProductItemView view, RenderContext renderContext, int mode, int index) {
        super(renderContext);
        this.view = view;
        this.mode = mode;
        this.index = index;
    }

    @Override
    protected final void onUpdate(SpriteNode node, float time) {
        if (mode == 0) {
            view.cardButton.setTargetScale(time);
        } else {
            view.cardButton.setTargetAlpha(time, index);
        }
    }
}
