/*
 * Runs one menu mode change. setTarget records where to go; onStart moves the shown label into the
 * previous slots, builds the target label sprite once and picks how the knob blend moves. onUpdate
 * eases targetPose from the start colors to the target's and drives transition and blend, and
 * onEnd flips the knob direction.
 */
package com.valmefen.mcgraphics.view;

import android.graphics.Paint;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.animation.Animation;
import com.valmefen.mcgraphics.sprite.OffscreenBuffer;

final class StateAnimator extends Animation
{

    private float[] startPose;
    private int targetIndex;
    private int previousIndex;
    private MenuItem targetItem;
    private FittingMenuView owner;
    private int transitionType;

    public StateAnimator( FittingMenuView owner, RenderContext context )
    {
        super( context );
        this.startPose = new float[12];
        this.transitionType = 0;
        this.owner = owner;
    }

    public final void setTarget( int mode )
    {
        previousIndex = owner.currentMode;
        targetIndex = mode;
        targetItem = owner.items[mode];
    }

    @Override
    protected final void onStart()
    {

        owner.previousSpriteMode = owner.currentSpriteMode;
        owner.previousSprite = owner.currentSprite;
        owner.previousSpriteIndex = owner.currentSpriteIndex;

        owner.transition = 0;
        if( targetItem.sprite == null )
        {
            if( targetItem.label != null )
            {
                // The sprite is cached on the item, so later changes to the same mode reuse it.
                targetItem.sprite = OffscreenBuffer.create( owner.getRenderContext(), targetItem.label, 35, Paint.Align.LEFT, true, false, false );
                
            }
        }
        owner.currentSprite = targetItem.sprite;
        owner.currentSpriteMode = targetItem.pinned ? 1 : 0;
        owner.currentSpriteIndex = targetItem.spriteIndex;

        // The start colors are read from currentPose, so a change that interrupts another begins
        // from the colors on screen.
        for( int i = 0; i < 12; i++ )
        {
            startPose[i] = owner.currentPose[i];
        }

        // Type 1 leaves mode 0 with blend rising, type 2 returns to 0 with it falling, types 3 and
        // 4 enter or leave a pinned item without recalculating the pose, and type 0 leaves blend
        // alone.
        if( owner.currentMode == 0 )
        {
            transitionType = 1;
        }
        else if( targetIndex == 0 )
        {
            transitionType = 2;
        }
        else if( owner.items[targetIndex].pinned )
        {
            this.transitionType = 3;
        }
        else if( owner.items[previousIndex].pinned )
        {
            transitionType = 4;
        }
        else
        {
            transitionType = 0;
        }
        owner.previousMode = owner.currentMode;
        owner.currentMode = targetIndex;
    }

    @Override
    protected final void onUpdate( SpriteNode node, float ammount )
    {
        for( int i = 0; i < 12; i++ )
        {
            owner.targetPose[i] = startPose[i] + ( ( targetItem.pose[i] - startPose[i] ) * ammount );
        }
        // transition takes the value before the clamp; only the blend uses the clamped one.
        owner.transition = ammount;
        if( ammount > 1.0f )
        {
            ammount = 1.0f;
        }
        switch( transitionType )
        {
            case 1:
                owner.setBlend( ammount, previousIndex == 0 || previousIndex == 1 );
                break;
            case 2:
                owner.setBlend( 1.0f - ammount, previousIndex == 0 || previousIndex == 1 );
                break;
            case 3:
                owner.setBlend( 1.0f - ammount, false );
                break;
            case 4:
                owner.setBlend( ammount, false );
                break;
        }
    }

    @Override
    protected final void onEnd()
    {
        // Leaving mode 0 with direction 0 turns the knob from 180 to 360; after this flip,
        // returning to mode 0 turns it from 0 to 180, and since 360 equals 0 there is no jump.
        this.owner.direction = ( this.owner.direction + 1 ) % 2;
    }
}
