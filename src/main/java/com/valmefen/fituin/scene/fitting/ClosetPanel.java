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

/**
 * Scrolling product list for one category. Categories 0, 3 and 5 get the taller 260 px layout with
 * slide animations and a dim background.
 */
public final class ClosetPanel extends SpriteListView
  implements SpriteClickListener
{
  SpriteBatch spriteManager;
  private int category = 0;
  private ProductAdapter grid;
  private FittingListener listener;
  String tag;
  private SpriteNode overlay;
  private android.os.Bundle savedState;
  static final int[] CLOSET_MESSAGES = { 0, R.string.text_or, R.string.alert_closet_empty };

  public ClosetPanel(RenderContext paramRenderContext, SpriteNode paramSpriteNode, int paramInt, String paramString, ArrayList<Product> paramArrayList)
  {
    super(paramRenderContext, 1, 0.0F, 0.0F, paramRenderContext.getDesignWidth(), (paramInt == 0) || (paramInt == 5) || (paramInt == 3) ? 260.0F : 224.0F);
    this.category = paramInt;
    this.tag = paramString;
    this.grid = new ProductAdapter(paramRenderContext, paramInt, paramArrayList, paramString);
    setAdapter(this.grid);
    // Wide layouts use 120 px items; others use 224.
    setRowHeight(isWideLayout() ? 120.0F : 224.0F);
    if (isWideLayout())
    {
      // The panel slides up from the parent's bottom to sit above the 120 px tab bar, leaving 140
      // px for one item row.
      float f1 = paramSpriteNode.getHeight() - 120.0F - 140.0F;
      float f2 = paramSpriteNode.getHeight();
      AnimationBuilder localAnimationBuilder = new AnimationBuilder(paramRenderContext);
      localAnimationBuilder.move(0.0F, 0.0F, f2, f1).alpha(0.1F, 1.0F).setDelay(50L).setDuration(150L);
      setShowAnimation(localAnimationBuilder);
      localAnimationBuilder = new AnimationBuilder(paramRenderContext);
      localAnimationBuilder.move(0.0F, 0.0F, f1, f2).alpha(1.0F, 0.1F).setDuration(150L);
      setHideAnimation(localAnimationBuilder);
      setBackgroundColor(0.0F, 0.0F, 0.0F, 0.3F);
    }
    this.spriteManager = paramRenderContext.getTextureBank();
  }

  private boolean isWideLayout()
  {
    return (this.category == 0) || (this.category == 5) || (this.category == 3);
  }

  public final void setCategory(int paramInt)
  {
    this.grid.setCategory(paramInt);
  }

  public final void setListener(FittingListener paramFittingListener)
  {
    this.listener = paramFittingListener;
    if (this.grid != null)
      this.grid.setListener(paramFittingListener);
  }

  public final void setHighlight(boolean paramBoolean)
  {
    // Multi-select and glow are left unchanged while the overlay is shown.
    if (this.overlay == null)
    {
      this.grid.setMultiSelect(paramBoolean);
      int i = getItemViewCount();
      for (int j = 0; j < i; j++)
      {
        FittingItemButton localFittingItemButton = (FittingItemButton)getItemView(j);
        localFittingItemButton.updateGlow(paramBoolean, false);
        if (paramBoolean)
          localFittingItemButton.onRefresh();
      }
    }
  }

  /**
   * The first flag adds or removes the overlay. The second skips the show animation. A repeated
   * add is ignored.
   */
  public final void toggleOverlay(boolean paramBoolean1, boolean paramBoolean2)
  {
    if (paramBoolean1)
    {
      if (this.overlay == null)
      {
        // Item views are dropped so only the overlay remains.
        clearItemViews();
        this.overlay = new ActionOverlay(this, getRenderContext(), 0.0F, -60.0F, getWidth(), getHeight());
        addChild(this.overlay, true);
        if (!paramBoolean2)
        {
          this.overlay.setState(4);
          this.overlay.showAnimated(100L, 0L);
        }
      }
    }
    else if (this.overlay != null)
    {
      removeChild(this.overlay);
      // destroy releases the overlay's text buffers. Removing the child alone does not.
      this.overlay.destroy();
      this.overlay = null;
    }
  }

  @Override
  public final void onClick(SpriteNode paramSpriteNode)
  {
    if ((getScene() instanceof FittingRoomScene))
      ((FittingRoomScene)getScene()).onClick(paramSpriteNode);
  }

  @Override
  public final void reset()
  {
    super.reset();
    // The overlay is removed without animation, and item views are cleared after it.
    toggleOverlay(false, true);
    clearItemViews();
  }

  @Override
  public final void onChildRemoved(SpriteNode paramSpriteNode)
  {
    super.onChildRemoved(paramSpriteNode);
    // Multi-select turns off once the last item view is gone.
    if ((getItemViewCount() == 0) && (this.grid.isMultiSelect()))
      this.grid.setMultiSelect(false);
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
    if (this.listener != null)
      this.listener.onItemBound(0, null, null, null);
  }

  public final int getCategory()
  {
    return this.grid.getCategory();
  }

  @Override
  public final void onShowEnd()
  {
    super.onShowEnd();
    if (isWideLayout())
    {
      // update runs first so item views exist before the saved scroll position is restored.
      update();
      if (this.savedState != null)
        restoreScrollState(this.savedState);
      int i = getItemViewCount();
      if (this.overlay == null)
        for (int j = 0; j < i; j++)
          ((FittingItemButton)getItemView(j)).onRefresh();
      // an empty closet shows the overlay with its message instead
      if ((this.category == 0) && (this.grid.getCount() == 0))
        toggleOverlay(true, true);
    }
  }

  public final boolean isMultiSelect()
  {
    return this.grid.isMultiSelect();
  }
}
