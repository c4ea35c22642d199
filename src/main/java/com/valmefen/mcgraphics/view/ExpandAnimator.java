/*
 * Animates the menu's target height: forward it grows from 100 to 196, and reversed it runs
 * between the height at start and 100. FittingMenuView.update then eases the shown height after
 * it.
 */
package com.valmefen.mcgraphics.view;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.animation.Animation;

final class ExpandAnimator extends Animation
{

    private FittingMenuView owner;
    private float startHeight;

    public ExpandAnimator( FittingMenuView owner, RenderContext context )
    {
        super( context );
        this.startHeight = 0;
        this.owner = owner;
    }

    @Override
    protected final void onUpdate( SpriteNode child, float amount )
    {
        if( isReversed() )
        {
            // Reversed form: at amount 1 it equals the height at start, at amount 0 it is 100;
            // starting from 196 gives startHeight 96, so amount 0.5 aims at 148.
            owner.targetHeight = ( ( startHeight * amount ) + 100 );
        }
        else
        {
            owner.targetHeight = 100 + ( 96 * ( amount ) );
        }

    }

    @Override
    public final void start()
    {
        startHeight = ( owner.getHeight() - 100 );
        // Both heights are synced to the real height first, so the easing in update begins from
        // where the node actually is.
        owner.targetHeight = owner.displayHeight = owner.getHeight();
        super.start();
    }
}
