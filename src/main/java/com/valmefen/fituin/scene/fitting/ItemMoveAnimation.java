/*
 * Runs its base updates and also sets the target FittingItem's targetYOffset by linear
 * interpolation from startOffset to endOffset. The item then eases yOffset after that target.
 */
package com.valmefen.fituin.scene.fitting;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.animation.AnimationBuilder;
import com.valmefen.mcgraphics.view.SpriteNode;

final class ItemMoveAnimation extends AnimationBuilder
{
    private float endOffset;

    private float startOffset;

    public ItemMoveAnimation(TrackLayerEditView trackLayerEditView, RenderContext renderContext, float startOffset, float endOffset)
    {
        super(renderContext);

        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }

    @Override
    protected final void onUpdate(SpriteNode target, float interpolation)
    {
        // For example, start 300 and end 0 at interpolation 0.25 give 225. The target must be a
        // FittingItem for the cast.
        super.onUpdate(target, interpolation);
        ((FittingItem)getTarget()).targetYOffset = startOffset + (endOffset - startOffset) * interpolation;
    }
}
