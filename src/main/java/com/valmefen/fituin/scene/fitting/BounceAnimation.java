/*
 * Drives the bounce of the bottom panel's icon with linear timing: each update writes
 * |30·sin(2πt)| into targetBounce, giving two 30-unit hops that fall back to zero near t = 1.
 */
package com.valmefen.fituin.scene.fitting;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.animation.Animation;
import com.valmefen.mcgraphics.view.SpriteNode;

final class BounceAnimation extends Animation
{
  private FittingBottomPanel owner;

  public BounceAnimation(FittingBottomPanel owner, RenderContext context)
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
    this.owner.targetBounce = ((float)Math.abs(30.0D * Math.sin(2.0F * t * Math.PI)));
  }
}
