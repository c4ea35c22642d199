package com.valmefen.fituin.scene.fitting;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.sprite.OffscreenBuffer;
import com.valmefen.mcgraphics.view.CgButton;
import com.valmefen.mcgraphics.view.SpriteNode;
import com.valmefen.mcgraphics.view.TextButton;

/**
 * One row: message 0, button 1, message 1, button 2, message 2. Message ids of 0 leave that slot
 * without text.
 */
final class ActionOverlay extends SpriteNode
{
  private OffscreenBuffer[] sprites = new OffscreenBuffer[3];
  private float[] textWidths = new float[3];
  private float[] textCenters = { 0.0F, 0.0F, 0.0F };

  public ActionOverlay(ClosetPanel paramClosetPanel, RenderContext paramRenderContext, float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4)
  {
    // The position is always (0, -60), whatever values are passed in.
    super(paramRenderContext, 0.0F, -60.0F, paramFloat3, paramFloat4);
    TextButton localTextButton1 = new TextButton(getRenderContext(), 1, getWidth() / 2.0F - 20.0F, getHeight() / 2.0F, 60.0F, 60.0F, 30.0F, 30.0F);
    localTextButton1.setCornerRadius(30.0F);
    localTextButton1.setImage(paramClosetPanel.spriteManager.getSprite(31));
    localTextButton1.setStateColor(CgButton.ButtonState.NORMAL, 0.13333334F, 0.09836066F, 0.09411765F, 1.0F);
    localTextButton1.setImageOffset(0.0F, 6.0F);
    localTextButton1.setImageScale(0.7F);
    localTextButton1.setClickable(true);
    localTextButton1.setClickListener(paramClosetPanel);
    addChild(localTextButton1, true);
    TextButton localTextButton2 = new TextButton(getRenderContext(), 2, getWidth() / 2.0F + 20.0F, getHeight() / 2.0F, 60.0F, 60.0F, 30.0F, 30.0F);
    localTextButton2.setCornerRadius(30.0F);
    localTextButton2.setImage(paramClosetPanel.spriteManager.getSprite(32));
    localTextButton2.setStateColor(CgButton.ButtonState.NORMAL, 0.23529412F, 0.4117647F, 0.65882355F, 1.0F);
    localTextButton2.setImageOffset(0.0F, 8.0F);
    localTextButton2.setImageScale(0.7F);
    localTextButton2.setClickable(true);
    localTextButton2.setClickListener(paramClosetPanel);
    localTextButton2.setExtra(paramClosetPanel.tag);
    addChild(localTextButton2, true);
    // The row width starts at 200, made up of two 100 px button slots, plus the width of each
    // message.
    float f = 200.0F;
    for (int i = 0; i < 3; i++)
      if (ClosetPanel.CLOSET_MESSAGES[i] > 0)
      {
        this.sprites[i] = OffscreenBuffer.create(getRenderContext(), getContext().getString(ClosetPanel.CLOSET_MESSAGES[i]), 26.0F);
        this.textWidths[i] = this.sprites[i].getImageData().getContentWidth();
        f += this.textWidths[i];
      }
      else
      {
        this.sprites[i] = null;
        this.textWidths[i] = 0.0F;
      }
    // lay out messages and buttons in one row, centered horizontally
    float f1 = (getWidth() - f) / 2.0F;
    if (this.sprites[0] != null)
    {
      this.textCenters[0] = (this.sprites[0].getWidth() / 2.0F + f1);
      f1 += this.sprites[0].getWidth() / 2.0F;
    }
    localTextButton1.setLocation(20.0F + f1 + 10.0F + 30.0F, getHeight() / 2.0F);
    float f2 = 100.0F + f1;
    if (this.sprites[1] != null)
    {
      this.textCenters[1] = (this.sprites[1].getWidth() / 2.0F + f2);
      f2 += this.sprites[1].getWidth() / 2.0F;
    }
    localTextButton2.setLocation(20.0F + f2 + 10.0F + 30.0F, getHeight() / 2.0F);
    float f3 = f2 + 100.0F;
    if (this.sprites[2] != null)
      this.textCenters[2] = (f3 + this.sprites[2].getWidth() / 2.0F);
  }

  @Override
  protected final void onStep(float paramFloat)
  {
    getRenderContext().setColor(paramFloat, paramFloat, paramFloat, paramFloat);
    for (int i = 0; i < 3; i++)
      if (this.sprites[i] != null)
        this.sprites[i].draw(this.textCenters[i], getHeight() / 2.0F);
  }

  @Override
  public final void destroy()
  {
    // Offscreen text buffers are recycled after the node itself is destroyed. Each slot is nulled,
    // so a second call does nothing.
    super.destroy();
    for (int i = 0; i < this.sprites.length; i++)
    {
      if (this.sprites[i] == null)
        continue;
      this.sprites[i].release();
      this.sprites[i] = null;
    }
  }
}
