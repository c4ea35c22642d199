/*
 * Draws and drives a bar-shaped menu node that is 100 units tall and can grow to 196 to show a sub
 * view under the bar. Each of its 18 MenuItem entries carries a 12-float color pose. StateAnimator
 * moves targetPose toward the chosen item, update eases currentPose after it, and render and
 * KnobButton read currentPose for the colors they draw. Heights work the same way: ExpandAnimator
 * writes targetHeight, and update eases displayHeight and resizes the node and the sub view.
 * setBlend, called from StateAnimator, turns the knob and, in mode 0, blends between the first two
 * items' poses; the poses are all zero until onStart fills the items.
 */
package com.valmefen.mcgraphics.view;

import android.content.Context;
import android.view.MotionEvent;

import com.valmefen.fituin.AppConfig;
import com.valmefen.fituin.R;
import com.valmefen.fituin.fitting.PulseButton;
import com.valmefen.fituin.scene.fitting.FittingScene;
import com.valmefen.fituin.util.AppUtils;
import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.sprite.Sprite;
import com.valmefen.mcgraphics.sprite.SpriteBatch;

public final class FittingMenuView extends SpriteNode implements SpriteClickListener
{

    /**
     * 하단 slide bar의 knob 회전 시 고려해야하는 값들 정의
     */
    static final float[][] SLIDE_OPEN_POSES = { { -1f, 1f, 19, -19f }, { 0f, 0f, 40, 0f }, { -1f, -1f, 19, 19f } };
    /**
     * Each row is one knob segment as {startX, startY, endX, endY}; the closed rows are three
     * horizontal 40-long lines at y -14, 0 and 14, and KnobButton blends them toward the open
     * rows.
     */
    static final float[][] SLIDE_CLOSED_POSES = { { 0f, -14f, 40, -14f }, { 0f, 0f, 40, 0f }, { 0f, 14, 40, 14f } };
    /**
     * Rest shape used instead of the closed rows when the previous or current item is pinned.
     */
    static final float[][] SLIDE_ALT_POSES =  { { 20f, 0f, 38, -19f }, { 2f, -19f, 38, 19f }, { 20f, 0f, 2, 19f } };

    /**
     * Index into items of the shown mode; StateAnimator sets it when a change starts, and setMode
     * never moves it between 0 and 1.
     */
    int currentMode = 0;
    int previousMode = 0;
    /**
     * One entry per mode index; the last three take a sprite index, which makes them pinned and
     * puts them in the centered side-icon layout of render.
     */
    MenuItem[] items = new MenuItem[] {
            new MenuItem( this, 0 ),
            new MenuItem( this, 1 ),
            new MenuItem( this, 2 ),
            new MenuItem( this, 3 ),
            new MenuItem( this, 4 ),
            new MenuItem( this, 5 ),
            new MenuItem( this, 6 ),
            new MenuItem( this, 7 ),
            new MenuItem( this, 8 ),
            new MenuItem( this, 9 ),
            new MenuItem( this, 10 ),
            new MenuItem( this, 11 ),
            new MenuItem( this, 12 ),
            new MenuItem( this, 13 ),
            new MenuItem( this, 14 ),
            new MenuItem( this, 15, 139 ),
            new MenuItem( this, 16, 138 ),
            new MenuItem( this, 17, 140 ) };

    /**
     * Knob rotation direction, toggled between 0 and 1.
     */
    int direction;
    /**
     * Progress of the label crossfade, written by StateAnimator; render fades the new label in
     * above 0.4 and the old one out below 0.5, and onStart sets it to 1 so nothing crossfades at
     * first.
     */
    float transition;
    /**
     * Last value given to setBlend; KnobButton reads it to place its segments.
     */
    float blend;
    /**
     * Scratch for one segment's four coordinates, overwritten by KnobButton for each of the three
     * segments.
     */
    float[] curvePoints;
    /**
     * Colors that are drawn: 0-3 the bar fill, 4-7 the label, knob and glow color, 8-11 the
     * selected color; update eases it toward targetPose.
     */
    float[] currentPose;
    SpriteBatch spriteSet;
    /**
     * Label sprite of the shown item, null for items without a label, in which case render draws
     * the icon row.
     */
    Sprite currentSprite;
    Sprite previousSprite;
    /**
     * Sprites drawn left to right by layoutSprites; 39 is listed twice, so that sprite appears
     * twice.
     */
    private static final int[] SPRITE_IDS = { 38, 39, 40, 41, 39, 42 };

    /**
     * 1 when the shown item is pinned, 0 otherwise; it picks the layout render uses.
     */
    int currentSpriteMode;
    int previousSpriteMode;
    /**
     * Texture-bank index of the pinned item's side icon, -1 when there is none.
     */
    int currentSpriteIndex = -1;
    int previousSpriteIndex = -1;

    /**
     * Pose the colors ease toward; StateAnimator and setBlend write it.
     */
    float[] targetPose;
    private KnobButton knob;
    private StateAnimator toggleAnimator;
    private ExpandAnimator expandAnimator;
    

    /**
     * Height applied by update, eased toward targetHeight, which ExpandAnimator writes; both start
     * at the 100-unit bar height.
     */
    float displayHeight;
    float targetHeight;
    private SpriteNode subView;
    private FittingScene fittingScene;
    /**
     * Set by close when it flips direction and cleared by open when it flips back, so a close
     * followed by an open leaves direction unchanged.
     */
    private boolean flipPending = false;

    private ActionListener listener;

    public FittingMenuView( RenderContext context )
    {
        super( context );
        direction = 0;
        curvePoints = new float[4];
        targetPose = new float[12];
        currentPose = new float[12];
        // The node starts as a full-width bar 100 units tall, matching the initial heights.
        setRect( 0, 0, context.getDesignWidth(), 100 );
        displayHeight = 100;
        targetHeight = 100;
        this.setBackgroundColor( 1f, 0.556862748f, 0.580392182f, 0.95f );
        this.setBackgroundColor( 1f, 1f, 1f, 0.9f );
        spriteSet = context.getTextureBank();
        // Create the knob button
        knob = new KnobButton( this, context, 0, 0, 0, 100, 100, 0, 0 );
        // Knob clicks come back to onClick.
        knob.setClickListener( this );
        // The knob is added before any other child, which setBlend relies on when it skips child
        // 0.
        addChild( knob, true );

        // Both animators write straight into this view's fields; they are made once and reused for
        // every mode change and resize.
        toggleAnimator = new StateAnimator( this, getRenderContext() );
        expandAnimator = new ExpandAnimator( this, getRenderContext() );
    }

    /**
     * Draws the icon row shown when there is no label sprite; scale multiplies each icon's size
     * but not the spacing, which uses a fixed 0.8. Each icon is centered half its scaled width
     * past nextX, and the next starts 4 units after its scaled right edge: a 50-wide sprite at
     * nextX 90 is centered at 110, and the next begins at 134.
     */
    private void layoutSprites( float x, float y, float scale )
    {
        // With this region flag set, a single sprite, 121, is drawn at (150, 50) instead of the
        // row.
        if( AppConfig.isChinaRegion )
        {
            spriteSet.getSprite( 121 ).drawScaled( 150, 50, 1.0f * scale );
        }
        else
        {
            float nextX = 90;
            for( int i = 0; i < SPRITE_IDS.length; i++ )
            {
                Sprite s = spriteSet.getSprite( SPRITE_IDS[i] );
                float posX = nextX + s.getWidth() / 2F*0.8F;
                float posY = 50;
                s.drawScaled( posX, posY, 0.8F * scale );
                nextX = posX + ( s.getWidth() / 2F + 5 )*0.8F;
            }
        }
    }

    public static void releaseStatics()
    {
    }

    /**
     * Dispatch an event to a child view
     */
    @Override
    public final int dispatchToChild( MotionEvent e, SpriteNode child, boolean enclosedOnly )
    {
        // Calculate transformed matrix
        tempMatrix.reset();
        // The event is shifted into the child's coordinates by subtracting its position, so
        // containsPoint and the child both see local points.
        tempMatrix.postTranslate( -child.getX(), -child.getY() );

        MotionEvent target = AppUtils.transformEvent( e, tempMatrix );
        boolean enclosed = child.containsPoint( target.getX(), target.getY() );
        // A down press outside a child that asks for it cancels that child's touch, even when the
        // event is not passed on.
        if( child.cancelOnOutsideTouch && e.getAction() == MotionEvent.ACTION_DOWN && !enclosed )
        {
            child.cancelTouch();
        }
        // With enclosedOnly, the child gets the event only when the point is inside it or some
        // child already holds the touch; otherwise the result is 0.
        int result = ( !enclosedOnly || enclosed || touchedChild != null ) ? child.dispatchTouchEvent( target )
                : 0;
        // target must not be used after this.
        target.recycle();
        return result;
    }

    /**
     * Shrinks the node by bottom, clamped to 100..196, and gives the sub view what is left under
     * the bar: from 196 with bottom 50 the node becomes 146 and the sub view 46, while bottom 150
     * clamps to 100 and leaves the sub view 0 tall. displayHeight and targetHeight are not changed
     * here.
     */
    public final void resizeForOffset( float bottom, float top, float time )
    {
        float mainH = Math.min( Math.max( 100f, getHeight() - bottom ), 196f );
        setRect( 0, 0, getWidth(), mainH );
        if( subView != null )
        {
            subView.setRect( 0, 100, getWidth(), mainH - 100 );
        }
    }

    /**
     * Left empty; render paints the bar fill itself from currentPose.
     */
    @Override
    protected final void drawBackground( float red, float green, float blue, float alpha )
    {

    }

    /**
     * Draws the press glow in the pressed color, premultiplied by node alpha times amount times
     * 0.3. With alpha 1 the radius follows a sine from 60 at amount 0 to 160 at amount 1; alpha
     * here only scales the radius.
     */
    public final void drawKnobHighlight( float pivotX, float pivotY, float amount, float alpha )
    {

        float finalAlpha = getAlpha() * amount * 0.3f;

        getRenderContext().setColor( currentPose[4] * finalAlpha,
                currentPose[5] * finalAlpha,
                currentPose[6] * finalAlpha,
                currentPose[7] * finalAlpha );

        float scale = 0.3f + ( (float)Math.sin( amount * Math.PI / 2.0 ) * 0.5f );
        float r = 200;
        getRenderContext().drawHighlight( pivotX, pivotY, r * alpha * scale );

    }

    @Override
    public final void render( float amount )
    {
        // Drawing happens only in state 0 or while an animation runs; amount is combined with the
        // node alpha once, so every color below carries it.
        if( state == 0 || isAnimating() )
        {
            amount = amount * getAlpha();
            getRenderContext().setColor( amount, amount, amount, currentPose[3] * amount );
            // Sprite 8 is scaled by width/32 and drawn at half the width on the bottom edge.
            float scale = getWidth() / 32;
            spriteSet.getSprite( 8 ).drawScaled( getWidth() / 2f, getHeight(), scale, 1.0F );
            context.setColor( currentPose[0] * amount, currentPose[1] * amount, currentPose[2] * amount, currentPose[3]
                    * amount );
            // The bar fill uses the normal color, currentPose 0-3.
            context.drawQuad( 0, 0, getWidth(), getHeight() );
            // The incoming content fades in over the last 60% of the transition: at 0.7 its alpha
            // is 0.5.
            if( transition > 0.4F )
            {
                float alpha = ( transition - 0.4F ) / 0.6F;
                
                getRenderContext().setColor( amount * alpha * currentPose[4], amount * alpha * currentPose[5], amount * alpha * currentPose[6],
                        amount * alpha * currentPose[7] );

                if( currentSprite != null )
                {
                    if( currentSpriteMode == 0 )
                    {
                        float xOff;
                        // A plain label slides in from the right by 150 units, or by 10 in mode 4,
                        // easing out along a sine; at alpha 0.5 it is still about 44 units off.
                        if (currentMode == 4) {
                        	xOff = (float)( 10 * ( 1.0 - Math.sin( alpha * Math.PI / 2.0 ) ) );
                        }else {
                        	xOff = (float)( 150 * ( 1.0 - Math.sin( alpha * Math.PI / 2.0 ) ) );
                        }
                        float nextX = 95 + currentSprite.getOffsetX() + xOff;
                        currentSprite.draw( nextX, 50 );
                    }
                    else
                    {
                        // A pinned item drops in from 100 units above instead, with its side icon
                        // drawn left of center at 0.9 scale.
                        float yOff = (float)( -100 * ( 1.0 - Math.sin( alpha * Math.PI / 2.0 ) ) );
                        Sprite sideSprite = currentSpriteIndex >= 0 ? getRenderContext().getTextureBank().getSprite( currentSpriteIndex )
                                : null;
                        if( sideSprite != null )
                        {

                            sideSprite.drawScaled( ( getWidth() / 2 ) - currentSprite.getWidth() / 2 - 20, 50 + yOff, 0.9F );
                        }
                        currentSprite.draw( ( getWidth() / 2 ) + 10, 50 + yOff );
                    }
                }
                else
                {
                    // Without a label sprite the icon row is drawn, and its size follows the fade.
                    layoutSprites( 110, 50, alpha );
                }
            }
            // The outgoing content fades over the first half at 1 - 2 * transition, so from 0.4 to
            // 0.5 both are drawn: at 0.45 the new content has alpha about 0.08 and the old about
            // 0.1.
            if( transition < 0.5F )
            {

                float fadeOutAmount = amount * ( 1 - transition * 2f );
                // The cap keeps the color factor no higher than 1.
                if( fadeOutAmount > 1.0F )
                {
                    fadeOutAmount = 1F;
                }
                
                getRenderContext().setColor( fadeOutAmount * currentPose[4], fadeOutAmount * currentPose[5], fadeOutAmount * currentPose[6],
                		fadeOutAmount * currentPose[7] );

                if( previousSprite != null )
                {
                    if( previousSpriteMode == 0 )
                    {
                        previousSprite.draw( 95 + previousSprite.getOffsetX(), 50 );
                    }
                    else
                    {
                        Sprite sideSprite = previousSpriteIndex >= 0 ? getRenderContext().getTextureBank()
                                .getSprite( previousSpriteIndex ) : null;
                        if( sideSprite != null )
                        {

                            sideSprite.drawScaled( ( getWidth() / 2 ) - previousSprite.getWidth() / 2 - 20, 50, 0.9F );
                        }
                        previousSprite.draw( ( getWidth() / 2 ) + 10, 50 );
                    }
                }
                else
                {
                    // Previous content without a sprite is the icon row at full size.
                    layoutSprites( 110, 50, 1 );
                }

            }
            // Children, including the knob and any sub view, render after the bar and labels, so
            // they draw over them.
            setScissor( true );
            renderChildren( amount );
            setScissor( false );

        }

    }

    /**
     * Replaces any current sub view: the old one is removed first, and the new one fills the area
     * under the 100-unit bar at the displayed height, so at 100 it starts 0 tall and grows as
     * update eases the height.
     */
    public final void attachSubView( SpriteNode newView )
    {
        detachSubView();

        addChild( newView, true );
        newView.setRect( 0, 100, getWidth(), displayHeight - 100 );

        subView = newView;

    }

    /**
     * Fills each item's normal, pressed and selected colors and its label, then puts the view in
     * mode 0 with no crossfade. Items 0 and 1 get no label, so StateAnimator leaves their sprite
     * null and render shows the icon row for them.
     */
    @Override
    public final void onStart()
    {
        Context context = getContext();
        items[0].setNormalColor( 0.97f, 0.97f, 0.97f, 0.97f );
        items[0].setPressedColor( 0.1f, 0.1f, 0.1f, 1f ); // pressed
        items[0].setSelectedColor( 0.1f, 0.1f, 0.1f, 1f ); // selected
        items[1].setNormalColor( 0.1f, 0.1f, 0.1f, 0.9f ); // normal
        items[1].setPressedColor( 1f, 1f, 1f, 1f ); // pressed
        items[1].setSelectedColor( 1f, 1f, 1f, 1f ); // selected
        items[2].setNormalColor( 0.1f, 0.1f, 0.1f, 0.9f );
        items[2].setPressedColor( 1f, 1f, 1f, 1f );
        items[2].setSelectedColor( 1f, 1f, 1f, 1f );
        items[2].label = context.getString( R.string.menu_select_photo );
        items[3].setNormalColor( 0.1f, 0.1f, 0.1f, 0.9f );
        items[3].setPressedColor( 1f, 1f, 1f, 1f );
        items[3].setSelectedColor( 1f, 1f, 1f, 1f );
        items[3].label = context.getString( R.string.menu_cloth_make );
        items[4].setNormalColor( 0.1f, 0.1f, 0.1f, 0.9f );
        items[4].setPressedColor( 1f, 1f, 1f, 1f );
        items[4].setSelectedColor( 1f, 1f, 1f, 1f );
        items[4].label = context.getString( R.string.menu_camera );
        // Item 5's normal color has alpha 0, so the bar fill is not visible in that mode.
        items[5].setNormalColor( 0f, 0f, 0f, 0f );
        items[5].setPressedColor( 1f, 1f, 1f, 1f );
        items[5].setSelectedColor( 1f, 1f, 1f, 1f );
        items[5].label = context.getString( R.string.menu_camera );
        items[6].setNormalColor( 1.0F, 1.0F, 1.0F, 0.9F );
        items[6].setPressedColor( 0.1f, 0.1f, 0.1f, 1f );
        items[6].setSelectedColor( 0.1f, 0.1f, 0.1f, 1f );
        items[6].label = context.getString( R.string.menu_profile_create );
        items[7].setNormalColor( 1.0F, 0.80784315F, 0.20392157F, 1.0F );
        items[7].setPressedColor( 1f, 1f, 1f, 1f );
        items[7].setSelectedColor( 1f, 1f, 1f, 1f );
        items[7].label = context.getString( R.string.menu_closet );
        items[8].setNormalColor( 1.0F, 0.80784315F, 0.20392157F, 1.0F );
        items[8].setPressedColor( 1f, 1f, 1f, 1f );
        items[8].setSelectedColor( 1f, 1f, 1f, 1f );
        items[8].label = context.getString( R.string.menu_cutout_add_closet );
        items[9].setNormalColor( 0.23529412F, 0.4117647F, 0.65882355F, 0.9F );
        items[9].setPressedColor( 1f, 1f, 1f, 1f );
        items[9].setSelectedColor( 1f, 1f, 1f, 1f );
        items[9].label = context.getString( R.string.menu_profile_scan_body );
        items[10].setNormalColor( 0.23529412F, 0.4117647F, 0.65882355F, 0.9F );
        items[10].setPressedColor( 1f, 1f, 1f, 1f );
        items[10].setSelectedColor( 1f, 1f, 1f, 1f );
        items[10].label = context.getString( R.string.menu_cloth_choose );
        items[11].setNormalColor( 0.41960785F, 0.36078432F, 0.62352943F, 0.98F );
        items[11].setPressedColor( 1f, 1f, 1f, 1f );
        items[11].setSelectedColor( 1f, 1f, 1f, 1f );
        items[11].label = context.getString( R.string.menu_stylebook );
        items[12].setNormalColor( 0.1f, 0.1f, 0.1f, 0.9f );
        items[12].setPressedColor( 1f, 1f, 1f, 1f );
        items[12].setSelectedColor( 1f, 1f, 1f, 1f );
        items[12].label = context.getString( R.string.menu_settings );
        items[13].setNormalColor( 0.1f, 0.1f, 0.1f, 0.9f );
        items[13].setPressedColor( 1f, 1f, 1f, 1f );
        items[13].setSelectedColor( 1f, 1f, 1f, 1f );
        items[13].label = context.getString( R.string.menu_profile_select_photo );
        items[14].setNormalColor( 0.1f, 0.1f, 0.1f, 0.9f );
        items[14].setPressedColor( 1f, 1f, 1f, 1f );
        items[14].setSelectedColor( 1f, 1f, 1f, 1f );
        items[14].label = context.getString( R.string.editor_edit );
        items[15].setNormalColor( 0.1f, 0.1f, 0.1f, 0.9f );
        items[15].setPressedColor( 1f, 1f, 1f, 1f );
        items[15].setSelectedColor( 1f, 1f, 1f, 1f );
        items[15].label = context.getString( R.string.editor_color );
        items[16].setNormalColor( 0.1f, 0.1f, 0.1f, 0.9f );
        items[16].setPressedColor( 1f, 1f, 1f, 1f );
        items[16].setSelectedColor( 1f, 1f, 1f, 1f );
        items[16].label = context.getString( R.string.editor_modelfy );
        items[17].setNormalColor( 0.1f, 0.1f, 0.1f, 0.9f );
        items[17].setPressedColor( 1f, 1f, 1f, 1f );
        items[17].setSelectedColor( 1f, 1f, 1f, 1f );
        items[17].label = context.getString( R.string.editor_face );
        currentMode = 0;
        this.transition = 1.0F;
        currentSprite = null;
        previousSprite = null;
        // Setting both poses to item 0 means update has no gap to ease, so the first frames show
        // no fade up from zero.
        for( int i = 0; i < 12; i++ )
        {
            targetPose[i] = currentPose[i] = items[0].pose[i];
        }

    }
    
    @Override
    public final void setBackgroundColor( float red, float green, float blue, float alpha, boolean now )
    {

    }

    /**
     * Turns the knob for blend in 0..1: with direction 0 the angle runs from 180 to 360, with
     * direction 1 from 180 down to 0, so blend 0.5 gives 270 or 90. Only in mode 0 with
     * recalculate does it also aim the pose between items 0 and 1 and fade PulseButton children in
     * state 0 to 1 - blend.
     */
    public final void setBlend( float blend, boolean recalculate )
    {

        this.blend = blend;
        float blendAmount;
        if( direction == 0 )
            blendAmount = 180 + ( 180 * blend );
        else
            blendAmount = 180 * ( 1.0F - blend );
        knob.setRotationZImmediate( blendAmount );
        if( ( currentMode == 0 ) && ( recalculate ) )
        {
            for( int i = 0; i < 12; i++ )
            {
                targetPose[i] = items[0].pose[i] + ( items[1].pose[i] - items[0].pose[i] ) * blend;
            }

            int numChildren = this.getChildCount();
            // Starting at 1 skips the knob, the first child added.
            for( int i = 1; i < numChildren; i++ )
            {
                SpriteNode child = this.getChild( i );
                if( ( child.getState() == 0 ) && ( child instanceof PulseButton ) )
                {
                    child.setAlphaImmediate( 1.0F - blend );
                }
            }

        }

    }

    /**
     * The scene is kept for getFittingScene and also added as a child of this node.
     */
    public final void setFittingScene( FittingScene value )
    {
        fittingScene = value;
        addChild( value, true );
    }

    public final void setListener( ActionListener value )
    {
        listener = value;
    }

    /**
     * Restarts the height animation from the current height, cancelling and resetting one that is
     * running. With delay false it is reversed right after it starts, which puts ExpandAnimator on
     * its reversed formula; otherwise it aims from 100 toward 196.
     */
    public final void animateToggle( boolean delay )
    {
        if( expandAnimator.isRunning() )
        {
            expandAnimator.cancel();
        }
        expandAnimator.reset();
        playAnimation( expandAnimator, 300, 50 );
        if( !delay )
        {
            expandAnimator.reverse();
        }

    }

    /**
     * Starts a mode change unless the mode is already shown or the change is between modes 0 and
     * 1. Mode 4 is played with (300, 50), every other mode with (500, 100).
     */
    public final void setMode( int newMode )
    {
        if( currentMode != newMode && !( newMode == 0 && currentMode == 1 ) && !( newMode == 1 && currentMode == 0 ) )
        {
            if( toggleAnimator.isRunning() )
            {
                toggleAnimator.cancel();
            }
            // setTarget has to come before playAnimation, because StateAnimator.onStart reads the
            // target it records.
            toggleAnimator.setTarget( newMode );
            if( newMode == 4 )
            {
                playAnimation( toggleAnimator, 300, 50 );
            }
            else
            {
                playAnimation( toggleAnimator, 500, 100 );
            }

        }

    }

    /**
     * Clears the listener only when value is the registered one, so a caller holding an old
     * listener cannot drop a newer one.
     */
    public final void removeListener( ActionListener value )
    {
        if( listener != null && listener == value )
        {
            listener = null;
        }

    }

    /**
     * The listener hears every knob click in any mode; only in mode 0 does the click also open or
     * close the dialog layer's menu, chosen by the knob's openState, which open and collapse set.
     */
    @Override
    public final void onClick( SpriteNode button )
    {
        if( listener != null )
        {
            listener.onAction();
        }

        if( currentMode == 0 )
        {
            if(knob.openState == 0){
            	getRenderContext().getDialogLayer().openMenu();
            }else{
            	getRenderContext().getDialogLayer().closeMenu();
            }
            
        }
    }

    /**
     * Each call moves every pose value and the height a third of the remaining gap and snaps once
     * within 0.0005: from 0 to 1 the steps are 0.333, 0.556, 0.704, and the value snaps after
     * about 19 calls.
     */
    @Override
    public final void update()
    {
        super.update();

        // Update pose
        for( int i = 0; i < 12; i++ )
        {
            if( currentPose[i] != targetPose[i] )
            {
                currentPose[i] = currentPose[i] + ( ( targetPose[i] - currentPose[i] ) / 3.0f );
                if( Math.abs( currentPose[i] - targetPose[i] ) < 0.0005f )
                    currentPose[i] = targetPose[i];
            }
        }
        if( displayHeight != targetHeight )
        {
            displayHeight = displayHeight + ( ( targetHeight - displayHeight ) / 3.0f );
            if( Math.abs( displayHeight - targetHeight ) < 0.0005f )
                displayHeight = targetHeight;

            // The node and sub view are resized only while the height is still moving.
            setRect( 0, 0, this.getWidth(), displayHeight );
            if( subView != null )
            {
                subView.setRect( 0, 100, this.getWidth(), displayHeight - 100 );
            }

        }

    }

    /**
     * Returns the live array, so the caller sees later easing and any write changes what is drawn.
     */
    public final float[] getCurrentPose()
    {
        return currentPose;
    }

    /**
     * Marks the knob open and, if a close flipped direction without a matching open, flips it
     * back.
     */
    public final void open()
    {
        
        if( this.flipPending )
        {
            flipPending = false;
            direction = ( direction + 1 ) % 2;
        }
        this.knob.openState = 1;
    }

    /**
     * Flips direction and marks the flip pending; repeated closes before an open flip nothing
     * more.
     */
    public final void close()
    {

        if( !this.flipPending )
        {
            flipPending = true;
            direction = ( direction + 1 ) % 2;
        }

    }
    
    /**
     * Marks the knob closed and sets its angle to 0 at once, leaving direction and flipPending as
     * they are.
     */
    public final void collapse()
    {    	
        this.knob.openState = 0;
        this.knob.setRotationZImmediate(0);
    }

    /**
     * Does nothing when no sub view is attached.
     */
    public final void detachSubView()
    {
        if( subView != null )
        {
            removeChild( subView );
            subView = null;
        }

    }

    public final FittingScene getFittingScene()
    {
        return fittingScene;
    }
}
