/*
 * Builds the overlay that ClosetPanel shows in place of its item list: one horizontal row of up to
 * three message texts and two round buttons whose clicks go to the panel. The constructor renders
 * each non-zero message id from ClosetPanel.CLOSET_MESSAGES into its own offscreen text sprite,
 * lays out the row, and stores each text's centre x for onStep to draw at. The sprites belong to
 * this node and are released in destroy, which the panel calls after removing the overlay.
 */
package com.valmefen.fituin.scene.fitting;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.sprite.OffscreenBuffer;
import com.valmefen.mcgraphics.view.CgButton;
import com.valmefen.mcgraphics.view.SpriteNode;
import com.valmefen.mcgraphics.view.TextButton;

final class ActionOverlay extends SpriteNode
{
  /**
   * Slot i holds the text for CLOSET_MESSAGES[i], or null when that id is 0; textWidths and
   * textCenters use the same indexing.
   */
  private OffscreenBuffer[] sprites = new OffscreenBuffer[3];
  private float[] textWidths = new float[3];
  private float[] textCenters = { 0.0F, 0.0F, 0.0F };

  public ActionOverlay(ClosetPanel panel, RenderContext context, float x, float y, float width, float height)
  {
    super(context, 0.0F, -60.0F, width, height);
    TextButton firstButton = new TextButton(getRenderContext(), 1, getWidth() / 2.0F - 20.0F, getHeight() / 2.0F, 60.0F, 60.0F, 30.0F, 30.0F);
    firstButton.setCornerRadius(30.0F);
    firstButton.setImage(panel.spriteManager.getSprite(31));
    firstButton.setStateColor(CgButton.ButtonState.NORMAL, 0.13333334F, 0.09836066F, 0.09411765F, 1.0F);
    firstButton.setImageOffset(0.0F, 6.0F);
    firstButton.setImageScale(0.7F);
    firstButton.setClickable(true);
    firstButton.setClickListener(panel);
    addChild(firstButton, true);
    TextButton secondButton = new TextButton(getRenderContext(), 2, getWidth() / 2.0F + 20.0F, getHeight() / 2.0F, 60.0F, 60.0F, 30.0F, 30.0F);
    secondButton.setCornerRadius(30.0F);
    secondButton.setImage(panel.spriteManager.getSprite(32));
    secondButton.setStateColor(CgButton.ButtonState.NORMAL, 0.23529412F, 0.4117647F, 0.65882355F, 1.0F);
    secondButton.setImageOffset(0.0F, 8.0F);
    secondButton.setImageScale(0.7F);
    secondButton.setClickable(true);
    secondButton.setClickListener(panel);
    secondButton.setExtra(panel.tag);
    addChild(secondButton, true);
    // The row starts at 200, the two 100-unit spans that the layout below reserves around the
    // buttons, and each rendered text adds its content width, so startX centres the whole row in
    // the node.
    float rowWidth = 200.0F;
    for (int i = 0; i < 3; i++)
      if (ClosetPanel.CLOSET_MESSAGES[i] > 0)
      {
        this.sprites[i] = OffscreenBuffer.create(getRenderContext(), getContext().getString(ClosetPanel.CLOSET_MESSAGES[i]), 26.0F);
        this.textWidths[i] = this.sprites[i].getImageData().getContentWidth();
        rowWidth += this.textWidths[i];
      }
      else
      {
        this.sprites[i] = null;
        this.textWidths[i] = 0.0F;
      }
    // lay out messages and buttons in one row, centered horizontally
    float startX = (getWidth() - rowWidth) / 2.0F;
    // CLOSET_MESSAGES[0] is 0, so this slot stays null and the first button lands at startX + 60
    // (20 + 10 + 30).
    if (this.sprites[0] != null)
    {
      this.textCenters[0] = (this.sprites[0].getWidth() / 2.0F + startX);
      startX += this.sprites[0].getWidth() / 2.0F;
    }
    firstButton.setLocation(20.0F + startX + 10.0F + 30.0F, getHeight() / 2.0F);
    // The second text starts 100 past the running x; for example, with no first text it is centred
    // at startX + 100 + half its width, and the second button sits 60 past that text's midpoint.
    float middleX = 100.0F + startX;
    if (this.sprites[1] != null)
    {
      this.textCenters[1] = (this.sprites[1].getWidth() / 2.0F + middleX);
      middleX += this.sprites[1].getWidth() / 2.0F;
    }
    secondButton.setLocation(20.0F + middleX + 10.0F + 30.0F, getHeight() / 2.0F);
    // endX moves on by the same 100 units, so the last text follows the second button.
    float endX = middleX + 100.0F;
    if (this.sprites[2] != null)
      this.textCenters[2] = (endX + this.sprites[2].getWidth() / 2.0F);
  }

  @Override
  protected final void onStep(float alpha)
  {
    // Putting alpha in all four channels makes the texts fade together with the node, for example
    // during the panel's showAnimated.
    getRenderContext().setColor(alpha, alpha, alpha, alpha);
    for (int i = 0; i < 3; i++)
      if (this.sprites[i] != null)
        this.sprites[i].draw(this.textCenters[i], getHeight() / 2.0F);
  }

  @Override
  public final void destroy()
  {
    super.destroy();
    // Null slots are skipped, and each released slot is cleared, so calling destroy again does not
    // release a sprite twice.
    for (int i = 0; i < this.sprites.length; i++)
    {
      if (this.sprites[i] == null)
        continue;
      this.sprites[i].release();
      this.sprites[i] = null;
    }
  }
}
