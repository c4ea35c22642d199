/*
 * Draws the menu knob as three segments cut from sprite 43, each stretched and rotated between a
 * rest pose and the open pose by the menu's blend, with a press glow behind them. The owner's
 * currentPose supplies the color for glow and segments. getPressProgress turns the time since the
 * last press state change into a value from 0 to 1.
 */
package com.valmefen.mcgraphics.view;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.sprite.Sprite;

final class KnobButton extends CgButton
{

    private FittingMenuView owner;
    int openState;

    public KnobButton( FittingMenuView owner, RenderContext context, int id, float left, float top, float right,
            float bottom, float w, float h )
    {
        super( context, 0, 0, 0, 100, 100, 0, 0 );
        openState = 0;
        this.owner = owner;
        // The pivot at the center of the 100 x 100 knob makes rotation turn it in place.
        setPivot( 50, 50 );
    }

    @Override
    protected final void onStep( float amount )
    {

        // The glow is drawn before the segment color is set, because drawKnobHighlight sets its
        // own color.
        if( this.pressLevel > 0 )
        {
            this.owner.drawKnobHighlight( this.getWidth() / 2.0F, 50, pressLevel, 1 );
        }
        getRenderContext().setColor( owner.currentPose[4] * amount,
                owner.currentPose[5] * amount,
                owner.currentPose[6] * amount,
                owner.currentPose[7] * amount );

        float curveY = 50 + contentOffsetY;
        float blend = owner.blend;

        Sprite s = owner.spriteSet.getSprite( 43 );
        // When the previous or current item is pinned, the alternate rows are the rest shape,
        // otherwise the closed rows; at blend 1 both give the open rows.
        if( owner.items[owner.previousMode].pinned || owner.items[owner.currentMode].pinned )
        {
            for( int c = 0; c < 3; c++ )
            {
                for( int k = 0; k < 4; k++ )
                {
                    owner.curvePoints[k] = FittingMenuView.SLIDE_ALT_POSES[c][k]
                            + ( ( FittingMenuView.SLIDE_OPEN_POSES[c][k] - FittingMenuView.SLIDE_ALT_POSES[c][k] ) * blend );
                }
                float dx = owner.curvePoints[2] - owner.curvePoints[0];
                float dy = owner.curvePoints[3] - owner.curvePoints[1];
                float angle = (float)Math.toDegrees( Math.atan2( dy, dx ) );
                float length = (float)Math.sqrt( dx * dx + dy * dy );
                // The sprite is scaled along x by segment length over sprite width and rotated to
                // the segment's angle: closed row 0 at blend 0 is 40 long at 0 degrees, while open
                // row 0 is about 28.3 long at -45 degrees.
                s.drawTransformed( owner.curvePoints[0] + 30, curveY + owner.curvePoints[1], length / s.getWidth(), 1, angle );
            }

        }
        else
        {
            for( int c = 0; c < 3; c++ )
            {
                for( int k = 0; k < 4; k++ )
                {
                    owner.curvePoints[k] = FittingMenuView.SLIDE_CLOSED_POSES[c][k]
                            + ( ( FittingMenuView.SLIDE_OPEN_POSES[c][k] - FittingMenuView.SLIDE_CLOSED_POSES[c][k] ) * blend );
                }
                float dx = owner.curvePoints[2] - owner.curvePoints[0];
                float dy = owner.curvePoints[3] - owner.curvePoints[1];
                float angle = (float)Math.toDegrees( Math.atan2( dy, dx ) );
                float length = (float)Math.sqrt( dx * dx + dy * dy );
                s.drawTransformed( owner.curvePoints[0] + 30, curveY + owner.curvePoints[1], length / s.getWidth(), 1, angle );
            }

        }

    }

	@Override
    protected final float getPressProgress()
    {
        float amount;
        // Pressing rises from 0 to 1 over 200 ms, and releasing falls from 1 to 0 over 300 ms, so
        // 150 ms after release gives 0.5. Once past the end, the transitioning flag clears and the
        // value holds at 0 or 1.
        if( transitioning )
        {
            long millis = ( context.getElapsedTime() - transitionStart );
            if( CgButton.ButtonState.NORMAL == buttonState )
            {
                amount = ( (float)millis / 300.0F );
            }
            else
            {
                amount = ( (float)millis / 200.0F );
            }
            if( amount > 1.0f )
            {
                transitioning = false;
                amount = 1.0f;
            }

            if( CgButton.ButtonState.NORMAL == buttonState )
            {
                amount = 1.0F - amount;
            }

        }
        else
        {
            amount = ( CgButton.ButtonState.NORMAL == buttonState ) ? 0.0F : 1.0F;
        }
        return amount;
    }
}
