/*
 * Slides a FittingItem's pill. onStart captures the current slideOffset and expandedWidth, and
 * each update sets targetSlideOffset linearly between them.
 */
package com.valmefen.fituin.scene.fitting;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.animation.Animation;
import com.valmefen.mcgraphics.view.SpriteNode;

final class OffsetAnimation extends Animation
{
    private FittingItem owner;

    private float       endValue;

    private float       startValue;

    public OffsetAnimation(FittingItem owner, RenderContext renderContext)
    {
        super(renderContext);
        this.owner = owner;
    }

    @Override
    protected final void onUpdate(SpriteNode target, float interpolation)
    {
        owner.targetSlideOffset = startValue + (endValue - startValue) * interpolation;
    }

    @Override
    public final void onStart()
    {
        super.onStart();
        // Values are captured at start rather than construction, so the cancelled and replayed
        // instance resumes from where the pill is now.
        startValue = owner.slideOffset;
        endValue = owner.expandedWidth;
    }
}
