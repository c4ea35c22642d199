/*
 * Drives the wobble of the bottom panel's icon with linear timing: each update writes
 * |20·sin(2πt)| into targetWobble, giving two 20-unit swings that fall back to zero near t = 1.
 */
package com.valmefen.fituin.scene.fitting;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.animation.Animation;
import com.valmefen.mcgraphics.view.SpriteNode;

final class WobbleAnimation extends Animation
{
  private FittingBottomPanel owner;

  public WobbleAnimation(FittingBottomPanel owner, RenderContext context)
  {
    super(context);
    this.owner = owner;
  }

  @Override
  public final float interpolate(float t)
  {
    return t;
  }

  @Override
  protected final void onUpdate(SpriteNode target, float t)
  {
    this.owner.targetWobble = ((float)Math.abs(20.0D * Math.sin(2.0F * t * Math.PI)));
  }
}
