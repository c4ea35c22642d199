/*
 * Shows a full-width, 120-high bottom button with a "just try on" label (layer 10) and a separate
 * try-on icon button (id 11) at its right end. Both route their clicks through this panel's
 * onClick to the external listener, and a click on the panel itself also plays a bounce. update
 * plays a wobble every 3000 of elapsed time and eases the drawn offsets toward the targets that
 * BounceAnimation and WobbleAnimation write. onStep draws a small icon left of the label using
 * those eased offsets.
 */
package com.valmefen.fituin.scene.fitting;

import android.graphics.Paint;

import com.valmefen.fituin.R;
import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.animation.AnimationBuilder;
import com.valmefen.mcgraphics.sprite.SpriteBatch;
import com.valmefen.mcgraphics.view.CgButton;
import com.valmefen.mcgraphics.view.SpriteClickListener;
import com.valmefen.mcgraphics.view.SpriteNode;
import com.valmefen.mcgraphics.view.TextButton;

public final class FittingBottomPanel
  extends TextButton
  implements SpriteClickListener
{
  private SpriteClickListener listener;
  /**
   * Elapsed-time deadline after which update plays the next wobble.
   */
  private long nextAnimTime = 0L;
  /**
   * Written every frame by BounceAnimation and WobbleAnimation, which is why these two fields are
   * package-visible.
   */
  float targetBounce;
  float targetWobble;
  /**
   * The offsets actually drawn; update moves them toward the targets.
   */
  private float currentBounce;
  private float currentWobble;
  private BounceAnimation bounceAnimation;
  private WobbleAnimation wobbleAnimation;
  private SpriteBatch spriteManager;
  private CgButton tryOnButton;

  public FittingBottomPanel(RenderContext context, SpriteClickListener listener)
  {
    super(context, 10);
    // The panel listens to its own clicks so it can forward them and react to layer 10.
    setClickListener(this);
    this.listener = listener;
    this.spriteManager = context.getTextureBank();
    setRect(0.0F, context.getDesignHeight() - 120, context.getDesignWidth(), 120.0F);
    setText(getContext().getString(R.string.menu_just_try_on), 32.0F, Paint.Align.CENTER, true, false, false);
    setTextColor(1.0F, 1.0F, 1.0F, 1.0F);
    setStateColor(CgButton.ButtonState.NORMAL, 1.0F, 0.21568628F, 0.0627451F, 1.0F);
    setStateColor(CgButton.ButtonState.PRESSED, 1.0F, 0.25882354F, 0.07529412F, 1.0F);
    setCornerRadius(0.0F);
    this.tryOnButton = new CgButton(context, 11, getWidth() - 60.0F, getHeight() / 2.0F, 100.0F, 100.0F, 50.0F, 50.0F);
    this.tryOnButton.setImage(this.spriteManager.getSprite(107));
    this.tryOnButton.setClickable(true);
    this.tryOnButton.setClickListener(this);
    addChild(this.tryOnButton, true);
    this.wobbleAnimation = new WobbleAnimation(this, context);
    this.bounceAnimation = new BounceAnimation(this, context);
    AnimationBuilder animation = new AnimationBuilder(context);
    animation.move(0.0F, 0.0F, context.getDesignHeight() - 120, context.getDesignHeight()).alpha(1.0F, 1.0F);
    setHideAnimation(animation);
  }

  @Override
  protected final void onStep(float alpha)
  {
    super.onStep(alpha);
    getRenderContext().setColor(alpha, alpha, alpha, alpha);
    // The icon sits 50 left of the label's left edge and is lifted by currentBounce. The two
    // rotated sprites spread to ±(45 + currentWobble), so a wobble of 20 gives ±65.
    float iconX = getWidth() / 2.0F - getTextSprite().getWidth() / 2.0F - 50.0F;
    float iconY = getHeight() / 2.0F - this.currentBounce;
    this.spriteManager.getSprite(104).draw(iconX, iconY);
    this.spriteManager.getSprite(105).drawRotated(3.0F + iconX, iconY - 11.0F, -45.0F - this.currentWobble);
    this.spriteManager.getSprite(105).drawRotated(iconX - 4.0F, iconY - 11.0F, 45.0F + this.currentWobble);
    float stripAlpha = alpha / 3.0F;
    getRenderContext().setColor(stripAlpha, stripAlpha, stripAlpha, stripAlpha);
    // Same strip as the category tab bar, drawn at a third of the node's alpha.
    this.spriteManager.getSprite(8).drawScaled(getWidth() / 2.0F, 0.0F, getWidth() / 32.0F, -1.0F);
  }

  @Override
  public final void onClick(SpriteNode node)
  {
    if (this.listener != null)
      this.listener.onClick(node);
    if (node.getLayer() == 10)
      playAnimation(this.bounceAnimation, 700L, 0L);
  }

  @Override
  public final void setState(int state)
  {
    // Only a change into state 0 delays the next wobble by 3000 and snaps the panel back to its
    // docked y, undoing the offset the hide animation left.
    if ((state == 0) && (this.state != state))
    {
      this.nextAnimTime = (3000L + getRenderContext().getElapsedTime());
      setLocation(0.0F, getRenderContext().getDesignHeight() - 120);
    }
    super.setState(state);
  }

  @Override
  public final void update()
  {
    super.update();
    // The next deadline is set 3000 ahead before the 500-long wobble plays, so wobbles keep a
    // steady 3000 period.
    if (getRenderContext().getElapsedTime() > this.nextAnimTime)
    {
      this.nextAnimTime = (3000L + getRenderContext().getElapsedTime());
      playAnimation(this.wobbleAnimation, 500L, 0L);
    }
    // ease the current offsets toward the values set by the animations
    if (this.currentWobble != this.targetWobble)
    {
      // Each update closes a third of the gap and snaps once it is under 0.0005; from 0 toward 30
      // the values run 10, 16.67, 21.11 and so on.
      this.currentWobble += (this.targetWobble - this.currentWobble) / 3.0F;
      if (Math.abs(this.currentWobble - this.targetWobble) < 5.0E-004F)
        this.currentWobble = this.targetWobble;
    }
    if (this.currentBounce != this.targetBounce)
    {
      this.currentBounce += (this.targetBounce - this.currentBounce) / 3.0F;
      if (Math.abs(this.currentBounce - this.targetBounce) < 5.0E-004F)
        this.currentBounce = this.targetBounce;
    }
  }
}
