package com.valmefen.fituin.scene.fitting;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.animation.Animation;
import com.valmefen.mcgraphics.view.SpriteNode;

/**
 * Drives the panel's targetBounce. The panel eases toward it in update().
 */
final class BounceAnimation extends Animation
{
  private FittingBottomPanel owner;

  public BounceAnimation(FittingBottomPanel paramFittingBottomPanel, RenderContext paramRenderContext)
  {
    super(paramRenderContext);
    this.owner = paramFittingBottomPanel;
  }

  @Override
  public final float interpolate(float paramFloat)
  {
    return paramFloat;
  }

  @Override
  protected final void onUpdate(SpriteNode paramSpriteNode, float paramFloat)
  {
    // The value is |30·sin(2πt)|: two 30 px hops per run, back at 0 when t reaches 1.
    this.owner.targetBounce = ((float)Math.abs(30.0D * Math.sin(2.0F * paramFloat * 3.141592653589793D)));
  }
}
