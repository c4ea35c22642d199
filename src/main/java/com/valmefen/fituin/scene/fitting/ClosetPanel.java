/*
 * A list panel that shows one category's products through ProductAdapter and can replace its items
 * with an ActionOverlay. Categories 0, 3 and 5 use the wide layout: a 260-high panel with 120-high
 * rows that slides up from below its parent and, once shown, restores a kept scroll position and
 * refreshes its items. Other categories use a 224-high panel with 224-high rows and no slide
 * animation. Item clicks are forwarded to the hosting FittingRoomScene, and the multi-select flag
 * lives in the adapter.
 */
package com.valmefen.fituin.scene.fitting;

import android.os.Bundle;

import com.valmefen.fituin.R;
import com.valmefen.fituin.bean.Product;
import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.animation.AnimationBuilder;
import com.valmefen.mcgraphics.sprite.SpriteBatch;
import com.valmefen.mcgraphics.view.SpriteClickListener;
import com.valmefen.mcgraphics.view.SpriteListView;
import com.valmefen.mcgraphics.view.SpriteNode;

import java.util.ArrayList;

public final class ClosetPanel extends SpriteListView
  implements SpriteClickListener
{
  /**
   * Package-visible so that ActionOverlay can fetch its button images and read the tag.
   */
  SpriteBatch spriteManager;
  private int category = 0;
  private ProductAdapter adapter;
  private FittingListener listener;
  String tag;
  private SpriteNode overlay;
  private Bundle savedState;
  /**
   * Message string ids for ActionOverlay's three text slots; a 0 leaves that slot empty.
   */
  static final int[] CLOSET_MESSAGES = { 0, R.string.text_or, R.string.alert_closet_empty };

  public ClosetPanel(RenderContext context, SpriteNode parent, int category, String tag, ArrayList<Product> products)
  {
    super(context, 1, 0.0F, 0.0F, context.getDesignWidth(), (category == 0) || (category == 5) || (category == 3) ? 260.0F : 224.0F);
    this.category = category;
    this.tag = tag;
    this.adapter = new ProductAdapter(context, category, products, tag);
    setAdapter(this.adapter);
    setRowHeight(isWideLayout() ? 120.0F : 224.0F);
    if (isWideLayout())
    {
      // The shown y is 260 (120 + 140) above the parent's bottom and the hidden y is the bottom
      // itself; a parent 1280 high gives 1020 and 1280.
      float shownY = parent.getHeight() - 120.0F - 140.0F;
      float hiddenY = parent.getHeight();
      AnimationBuilder animation = new AnimationBuilder(context);
      animation.move(0.0F, 0.0F, hiddenY, shownY).alpha(0.1F, 1.0F).setDelay(50L).setDuration(150L);
      setShowAnimation(animation);
      animation = new AnimationBuilder(context);
      animation.move(0.0F, 0.0F, shownY, hiddenY).alpha(1.0F, 0.1F).setDuration(150L);
      setHideAnimation(animation);
      setBackgroundColor(0.0F, 0.0F, 0.0F, 0.3F);
    }
    this.spriteManager = context.getTextureBank();
  }

  private boolean isWideLayout()
  {
    return (this.category == 0) || (this.category == 5) || (this.category == 3);
  }

  public final void setNewCount(int newCount)
  {
    this.adapter.setNewCount(newCount);
  }

  public final void setListener(FittingListener listener)
  {
    this.listener = listener;
    if (this.adapter != null)
      this.adapter.setListener(listener);
  }

  public final void setHighlight(boolean highlight)
  {
    // Ignored while the overlay is up, because toggleOverlay has cleared the item views by then.
    if (this.overlay == null)
    {
      this.adapter.setMultiSelect(highlight);
      int count = getItemViewCount();
      for (int i = 0; i < count; i++)
      {
        FittingItemButton button = (FittingItemButton)getItemView(i);
        // Turning highlight on also refreshes each button; turning it off only drops the glow.
        button.updateGlow(highlight, false);
        if (highlight)
          button.onRefresh();
      }
    }
  }

  public final void toggleOverlay(boolean show, boolean instant)
  {
    if (show)
    {
      // An existing overlay is kept, so repeated calls do not stack overlays. A new one clears the
      // item views first, and unless instant it starts in state 4 and plays a 100-long show.
      if (this.overlay == null)
      {
        clearItemViews();
        this.overlay = new ActionOverlay(this, getRenderContext(), 0.0F, -60.0F, getWidth(), getHeight());
        addChild(this.overlay, true);
        if (!instant)
        {
          this.overlay.setState(4);
          this.overlay.showAnimated(100L, 0L);
        }
      }
    }
    else if (this.overlay != null)
    {
      removeChild(this.overlay);
      // destroy releases the overlay's text sprites once it has left the tree.
      this.overlay.destroy();
      this.overlay = null;
    }
  }

  @Override
  public final void onClick(SpriteNode node)
  {
    if ((getScene() instanceof FittingRoomScene))
      ((FittingRoomScene)getScene()).onClick(node);
  }

  @Override
  public final void reset()
  {
    // Drops the overlay without animation, then any item views.
    super.reset();
    toggleOverlay(false, true);
    clearItemViews();
  }

  @Override
  public final void onChildRemoved(SpriteNode view)
  {
    super.onChildRemoved(view);
    // When the last item view leaves, multi-select is switched off so the next filled list starts
    // in single-select mode.
    if ((getItemViewCount() == 0) && (this.adapter.isMultiSelect()))
      this.adapter.setMultiSelect(false);
  }

  public final void clearSavedState()
  {
    this.savedState = null;
  }

  public final void keepScrollState()
  {
    this.savedState = saveScrollState();
  }

  @Override
  public final void onHideEnd()
  {
    super.onHideEnd();
    // Once hidden, the panel reports position 0 with nulls to the listener.
    if (this.listener != null)
      this.listener.onItemBound(0, null, null, null);
  }

  public final int getNewCount()
  {
    return this.adapter.getNewCount();
  }

  @Override
  public final void onShowEnd()
  {
    super.onShowEnd();
    // Only wide layouts rebuild the list with update, before restoring the scroll state kept by
    // keepScrollState.
    if (isWideLayout())
    {
      update();
      if (this.savedState != null)
        restoreScrollState(this.savedState);
      int count = getItemViewCount();
      if (this.overlay == null)
        for (int i = 0; i < count; i++)
          ((FittingItemButton)getItemView(i)).onRefresh();
      // an empty closet shows the overlay with its message instead
      if ((this.category == 0) && (this.adapter.getCount() == 0))
        toggleOverlay(true, true);
    }
  }

  public final boolean isMultiSelect()
  {
    return this.adapter.isMultiSelect();
  }
}
