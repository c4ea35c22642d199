/*
 * Builds the 120-high category tab bar at the bottom of the screen: seven icon-and-label tabs, a
 * count badge for each tab, and slide-in and slide-out animations. A click calls the
 * CategorySelectListener with the clicked node's layer, sends a "TryOn" tracking event, and
 * disables the clicked tab while re-enabling the others, so the current category cannot be picked
 * again. Badges are driven from outside through setBadgeCount or setBadgeCounts. A badge plays its
 * show animation only from state 4 and its hide animation only from state 0.
 */
package com.valmefen.fituin.scene.fitting;

import android.graphics.Paint;

import com.analytics.tracking.EventTracker;
import com.valmefen.fituin.AppConfig;
import com.valmefen.fituin.R;
import com.valmefen.fituin.ui.CategoryTabButton;
import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.animation.AnimationBuilder;
import com.valmefen.mcgraphics.animation.AnimationListener;
import com.valmefen.mcgraphics.sprite.SpriteBatch;
import com.valmefen.mcgraphics.view.CgImageView;
import com.valmefen.mcgraphics.view.SpriteClickListener;
import com.valmefen.mcgraphics.view.SpriteNode;

import java.util.HashMap;
import java.util.Map;

public final class CategoryTabView extends SpriteNode
  implements SpriteClickListener
{
  private SpriteBatch spriteManager;
  /**
   * Index i is the id passed to the tab's button, and LABEL_IDS uses the same indexing.
   */
  private CategoryTabButton[] tabItems = new CategoryTabButton[7];
  private CategoryBadge[] badges = new CategoryBadge[7];
  private CategorySelectListener listener;
  private SpriteNode selectedView;
  private static final int[] LABEL_IDS = { R.string.categoty_top, R.string.categoty_bottom, R.string.categoty_dress, R.string.categoty_outer, R.string.categoty_bags, R.string.categoty_acc, R.string.categoty_new };

  public CategoryTabView(RenderContext context)
  {
    super(context);
    setRect(0.0F, context.getDesignHeight() - 120, context.getDesignWidth(), 120.0F);
    this.spriteManager = context.getTextureBank();
    // The label font grows from 19 to 21 when the language resource reads "cn".
    float fontSize = 19.0F;
    if ("cn".equalsIgnoreCase(getContext().getString(R.string.language_code)))
      fontSize = 21.0F;
    // Tab 6 takes the leftmost slot at x = 54. Tab i for 0–5 sits at 54 + 102(i + 1), so tab 0 is
    // at 156 and tab 5 at 666, each 102 wide with its pivot at its centre.
    this.tabItems[6] = new CategoryTabButton(context, 6, 54.0F, 60.0F, 102.0F, 120.0F, 51.0F, 60.0F);
    this.tabItems[6].setImage(this.spriteManager.getSprite(9));
    this.tabItems[6].setClickListener(this);
    this.tabItems[6].setClickable(true);
    this.tabItems[6].setText(getContext().getString(LABEL_IDS[6]), fontSize);
    this.tabItems[6].setImageOffset(0.0F, 15.0F);
    this.tabItems[6].setTextOffset(0.0F, -30.0F);
    this.tabItems[6].setTextColor(0.23529412F, 0.41568628F, 0.65882355F, 1.0F);
    addChild(this.tabItems[6], true);
    for (int i = 0; i < 6; i++)
    {
      this.tabItems[i] = new CategoryTabButton(context, i, 54 + 102 * (i + 1), 60.0F, 102.0F, 120.0F, 51.0F, 60.0F);
      this.tabItems[i].setImage(this.spriteManager.getSprite(i + 10));
      this.tabItems[i].setClickListener(this);
      this.tabItems[i].setClickable(true);
      this.tabItems[i].setText(getContext().getString(LABEL_IDS[i]), fontSize);
      this.tabItems[i].setImageOffset(0.0F, 15.0F);
      this.tabItems[i].setTextOffset(0.0F, -30.0F);
      this.tabItems[i].setTextColor(0.23529412F, 0.41568628F, 0.65882355F, 1.0F);
      addChild(this.tabItems[i], true);
    }
    // Tab 2 also gets an alternate label and image, which updateSuitVisibility turns on.
    this.tabItems[2].setAltText(getContext().getString(R.string.categoty_suit), fontSize);
    this.tabItems[2].setAltImage(this.spriteManager.getSprite(17));
    for (int i = 0; i < 7; i++)
    {
      this.badges[i] = new CategoryBadge(this, context);
      this.badges[i].setFillColor(1.0F, 0.21568628F, 0.0627451F, 1.0F);
      this.badges[i].setText("CCNT" + i, 24.0F, Paint.Align.CENTER, true, false, false);
      this.badges[i].setTextColor(1.0F, 1.0F, 1.0F, 1.0F);
      this.badges[i].setCornerRadius(20.8F);
      // Badges pop in by scaling from 0 to 1 and shrink back to 0 on hide; alpha stays at 1
      // throughout.
      this.badges[i].setShowAnimation(new AnimationBuilder(context).scale(0.0F, 1.0F).alpha(1.0F, 1.0F));
      this.badges[i].setHideAnimation(new AnimationBuilder(context).scale(1.0F, 0.0F).alpha(1.0F, 1.0F));
      // Starting in state 4 lets the first positive count in setBadgeCount trigger showAnimated.
      this.badges[i].setState(4);
      addChild(this.badges[i], true);
    }
    setBackgroundColor(1.0F, 0.80784315F, 0.20392157F, 1.0F);
    AnimationBuilder animation = new AnimationBuilder(context);
    // The bar slides up from the design height into its 120-unit strip, and slides back down on
    // hide.
    animation.moveY(context.getDesignHeight(), context.getDesignHeight() - 120).alpha(1.0F, 1.0F);
    setShowAnimation(animation);
    animation = new AnimationBuilder(context);
    animation.moveY(context.getDesignHeight() - 120, context.getDesignHeight()).alpha(1.0F, 1.0F);
    setHideAnimation(animation);
  }

  @Override
  protected final void onStep(float alpha)
  {
    // The strip sprite is drawn at y = 0 at a third of the node's alpha, stretched horizontally by
    // width / 32.
    float stripAlpha = alpha / 3.0F;
    getRenderContext().setColor(stripAlpha, stripAlpha, stripAlpha, stripAlpha);
    this.spriteManager.getSprite(8).drawScaled(getWidth() / 2.0F, 0.0F, getWidth() / 32.0F, -1.0F);
  }

  public final void playPopAnimation(int tab)
  {
    // A one-off icon rises from 40 to 80 above the given tab over 250 while fading from 1 to 0.2,
    // and the listener below removes it from the bar when its animation ends.
    final CgImageView icon = new CgImageView(getRenderContext(), this.spriteManager.getSprite(85));
    addChild(icon, true);
    AnimationBuilder animation = new AnimationBuilder(getRenderContext());
    animation.move(this.tabItems[tab].getX(), this.tabItems[tab].getX(), this.tabItems[tab].getY() - 40.0F, this.tabItems[tab].getY() - 80.0F).scale(0.8F, 0.8F).alpha(1.0F, 0.2F);
    icon.playAnimation(animation, 250L, 0L);
    // the popped icon is removed once its animation has finished
    animation.setListener(new AnimationListener()
    {
      @Override
      public final void onAnimationStart()
      {
      }

      @Override
      public final void onAnimationEnd()
      {
        CategoryTabView.this.removeChild(icon);
      }
    });
  }

  public final void setBadgeCount(int tab, int count)
  {
    if (count > 0)
    {
      this.badges[tab].setText(String.valueOf(count), 24.0F);
      // The width is the text width plus 15, but never below 41.6 (the badge height), so short
      // counts stay round; for example, text width 20 gives 41.6 and text width 40 gives 55. The
      // badge is placed at (25, 30) from the tab, with its pivot at its own centre.
      float width = Math.max(15.0F + this.badges[tab].getTextSprite().getWidth(), 41.6F);
      float x = 25.0F + this.tabItems[tab].getX();
      float y = 30.0F + this.tabItems[tab].getY();
      this.badges[tab].setBounds(x, y, width, 41.6F, width / 2.0F, 20.8F);
      // A badge that is already visible only gets new text and bounds. A count of 0 or less hides
      // the badge only if it is visible (state 0).
      if (this.badges[tab].getState() == 4)
        this.badges[tab].showAnimated(250L, 0L);
    }
    else if (this.badges[tab].getState() == 0)
    {
      this.badges[tab].hideAnimated(100L, 0L);
    }
  }

  public final void setListener(CategorySelectListener listener)
  {
    this.listener = listener;
  }

  /**
   * Covers only tabs 0–5, and counts must hold at least six entries. Each positive badge is forced
   * back to state 4 and replayed, staggered by 200 in the order found: counts at tabs 1, 3 and 4
   * start after delays of 200, 400 and 600.
   */
  public final void setBadgeCounts(int[] counts)
  {
    int shown = 0;
    for (int i = 0; i < 6; i++)
      if (counts[i] > 0)
      {
        this.badges[i].setText(String.valueOf(counts[i]), 24.0F);
        float width = Math.max(15.0F + this.badges[i].getTextSprite().getWidth(), 41.6F);
        float x = 25.0F + this.tabItems[i].getX();
        float y = 30.0F + this.tabItems[i].getY();
        this.badges[i].setBounds(x, y, width, 41.6F, width / 2.0F, 20.8F);
        this.badges[i].setState(4);
        this.badges[i].showAnimated(250L, 200 + 200 * shown);
        shown++;
      }
      else if (this.badges[i].getState() == 0)
      {
        this.badges[i].hideAnimated(100L, 0L);
      }
  }

  public final void updateSuitVisibility(int gender)
  {
    // Gender 1 or 3 switches tab 2 to the alternate label and image set in the constructor; any
    // other value restores the normal ones.
    if ((gender == 1) || (gender == 3))
      this.tabItems[2].setAltMode(true);
    else
      this.tabItems[2].setAltMode(false);
  }

  @Override
  public final void onClick(SpriteNode node)
  {
    // The listener is called before the tab states change, and for any clicked node, not only
    // tabs.
    if (this.listener != null)
      this.listener.onCategorySelected(node.getLayer());
    for (int i = 0; i < this.tabItems.length; i++)
      if (this.tabItems[i] == node)
      {
        // In the China region the event goes through EventTracker with a Category parameter;
        // otherwise trackEvent gets the same label and -1 as its value.
        if (AppConfig.isChinaRegion)
        {
          Map<String, String> params = new HashMap<String, String>();
          params.put("Category", getContext().getString(LABEL_IDS[i]));
          EventTracker.onEvent(getContext(), "TryOn", params);
        }
        else
        {
          trackEvent("TryOn", "Category", getContext().getString(LABEL_IDS[i]), -1L);
        }
        // Tabs are matched by identity, so a click from a node that is not a tab re-enables every
        // tab.
        this.tabItems[i].setEnabled(false);
      }
      else
      {
        this.tabItems[i].setEnabled(true);
      }
  }

  public final void setSelectedView(SpriteNode view)
  {
    this.selectedView = view;
  }

  public final void enableAllTabs()
  {
    // Undoes onClick's disabling, so every tab can be picked again.
    for (int i = 0; i < this.tabItems.length; i++)
      this.tabItems[i].setEnabled(true);
  }

  public final void hideBadges()
  {
    // All seven badges, tab 6 included, are hidden if visible, using a slower 250 hide than
    // setBadgeCount uses.
    for (int i = 0; i < 7; i++)
      if (this.badges[i].getState() == 0)
        this.badges[i].hideAnimated(250L, 0L);
  }
}
