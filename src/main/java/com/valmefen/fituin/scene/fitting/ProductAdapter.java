package com.valmefen.fituin.scene.fitting;

import com.valmefen.fituin.bean.Product;
import com.valmefen.fituin.image.ImageCacheUtil;
import com.valmefen.fituin.image.ProductSpriteSet;
import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.view.ItemAdapter;
import com.valmefen.mcgraphics.view.SpriteNode;

import java.io.File;
import java.util.ArrayList;

/**
 * Binds products to FittingItemButtons. When category 0 is non-empty, one extra leading item comes
 * before the products.
 */
public final class ProductAdapter extends ItemAdapter
{
  /**
   * category is fixed per adapter and picks the layout. category2, set through setCategory, is the
   * highlight threshold.
   */
  private int category;
  private int category2;
  private RenderContext context;
  private boolean multiSelect;
  private ArrayList<Product> products;
  private String clothTag;
  private FittingListener listener2;

  public ProductAdapter(RenderContext paramRenderContext, int paramInt, ArrayList<Product> paramArrayList, String paramString)
  {
    this.category = paramInt;
    this.context = paramRenderContext;
    this.products = paramArrayList;
    this.clothTag = paramString;
  }

  @Override
  public final SpriteNode bindItem(int paramInt, SpriteNode paramSpriteNode)
  {
    FittingItemButton localFittingItemButton;
    if ((paramSpriteNode != null) && ((paramSpriteNode instanceof FittingItemButton)))
    {
      localFittingItemButton = (FittingItemButton)paramSpriteNode;
    }
    else
    {
      // Categories 0, 3 and 5 use 120x140 items; the rest use 148x220. ClosetPanel uses the same
      // split.
      if ((this.category == 0) || (this.category == 3) || (this.category == 5))
        localFittingItemButton = new FittingItemButton(this.context, paramInt, 120, 140);
      else
      localFittingItemButton = new FittingItemButton(this.context, paramInt, 148, 220);
      localFittingItemButton.setMode(this.category);
    }
    // Recycled views are cleared and resized before rebinding, so no state from an earlier product
    // carries over.
    localFittingItemButton.clearContent();
    if ((this.category == 0) || (this.category == 3) || (this.category == 5))
      localFittingItemButton.setRect(0.0F, 0.0F, 120.0F, 140.0F);
    else
      localFittingItemButton.setRect(0.0F, 0.0F, 148.0F, 220.0F);
    localFittingItemButton.setListener(this.listener2);
    // category 0 starts with a placeholder item before the products
    if (this.category == 0)
      paramInt--;
    Product localProduct;
    Object localObject;
    // The leading item has no product. It uses layer 2 and mode -1, carries the cloth tag, and its
    // images are emptied.
    if (paramInt < 0)
    {
      localFittingItemButton.setProduct(null);
      localFittingItemButton.setLayer(2);
      localFittingItemButton.setHighlighted(false);
      localFittingItemButton.setMode(-1);
      localFittingItemButton.setClickable(true);
      localFittingItemButton.setLongPressEnabled(false);
      localFittingItemButton.updateGlow(false, true);
      localFittingItemButton.setExtra(this.clothTag);
      localObject = localFittingItemButton.getSpriteSet();
      ((ProductSpriteSet)localObject).loadImage(0, null, false, null, 0, 0, 0);
      ((ProductSpriteSet)localObject).clearExtraImages();
      ((ProductSpriteSet)localObject).setSprite(null);
    }
    else
    {
      localProduct = (Product)this.products.get(paramInt);
      localFittingItemButton.setProduct(localProduct);
      localFittingItemButton.setLayer(paramInt);
      // Items whose index is below category2 are highlighted.
      localFittingItemButton.setHighlighted(paramInt < this.category2);
      localFittingItemButton.setMode(this.category);
      localFittingItemButton.setTag(null);
      if (this.category == 2)
      {
        // Binding any item in category 2 or 3 turns multi-select on. It stays on until
        // setMultiSelect(false).
        this.multiSelect = true;
        localFittingItemButton.setClickable(false);
      }
      else if (this.category == 0)
      {
        localFittingItemButton.setLongPressEnabled(true);
      }
      else if (this.category == 3)
      {
        this.multiSelect = true;
      }
      localFittingItemButton.updateGlow(this.multiSelect, true);
      localObject = localFittingItemButton.getSpriteSet();
      // A product number of 0 or less reads its images from the app's external "cloth_items"
      // folder as source type 1. Other products load as type 2 through the image cache path.
      if (localProduct.FT_PRD_NO <= 0L)
      {
        String str = this.context.getContext().getExternalFilesDir(null).getAbsolutePath() + "/cloth_items";
        ((ProductSpriteSet)localObject).loadImage(1, str + File.separator + localProduct.BR_PRD_NUKD_IMG.SRC, false, null, localProduct.BR_PRD_NUKD_IMG.WIDTH, localProduct.BR_PRD_NUKD_IMG.HEIGHT, 0);
        // Extra images are set only for categories 0, 3 and 5.
        if ((this.category == 0) || (this.category == 3) || (this.category == 5))
        {
          ((ProductSpriteSet)localObject).clearExtraImages();
          for (int i = 0; i < localProduct.BR_PRD_NUKK_IMG.length; i++)
            ((ProductSpriteSet)localObject).setExtraImage(i, 1, str + File.separator + localProduct.BR_PRD_NUKK_IMG[i].SRC, false, null, localProduct.BR_PRD_NUKK_IMG[i].WIDTH, localProduct.BR_PRD_NUKK_IMG[i].HEIGHT, 0);
        }
      }
      else
      {
        String str = ImageCacheUtil.getCachePath(localProduct.BR_PRD_NUKD_IMG.SRC);
        ((ProductSpriteSet)localObject).loadImage(2, localProduct.BR_PRD_NUKD_IMG.SRC, true, str, localProduct.BR_PRD_NUKD_IMG.WIDTH, localProduct.BR_PRD_NUKD_IMG.HEIGHT, 0);
        ((ProductSpriteSet)localObject).clearExtraImages();
        if ((this.category == 0) || (this.category == 3) || (this.category == 5))
          for (int i = 0; i < localProduct.BR_PRD_NUKK_IMG.length; i++)
          {
            String str2 = ImageCacheUtil.getCachePath(localProduct.BR_PRD_NUKK_IMG[i].SRC);
            ((ProductSpriteSet)localObject).setExtraImage(i, 2, localProduct.BR_PRD_NUKK_IMG[i].SRC, true, str2, localProduct.BR_PRD_NUKK_IMG[i].WIDTH, localProduct.BR_PRD_NUKK_IMG[i].HEIGHT, 0);
          }
      }
      localFittingItemButton.onRefresh();
    }
    return localFittingItemButton;
  }

  public final void setCategory(int paramInt)
  {
    this.category2 = paramInt;
  }

  public final void setListener(FittingListener paramFittingListener)
  {
    this.listener2 = paramFittingListener;
  }

  public final void setMultiSelect(boolean paramBoolean)
  {
    this.multiSelect = paramBoolean;
  }

  public final int getCategory()
  {
    return this.category2;
  }

  public final boolean isMultiSelect()
  {
    return this.multiSelect;
  }

  @Override
  public final int getCount()
  {
    if (this.products == null)
      return 0;
    // The leading item is counted only when there are products. An empty category-0 list reports
    // 0, which ClosetPanel uses to show its empty overlay.
    if ((this.category == 0) && (this.products.size() > 0))
      return this.products.size() + 1;
    return this.products.size();
  }

  @Override
  public final Object getItem(int paramInt)
  {
    if (this.products == null)
      return null;
    // Positions shift down by one to skip the leading item.
    if ((this.category == 0) && (this.products.size() > 0))
      return this.products.get(paramInt - 1);
    return this.products.get(paramInt);
  }

  @Override
  public final long getItemId(int paramInt)
  {
    // The leading item of a non-empty category 0 gets id -1. Product ids match their list index.
    if ((this.category == 0) && (this.products != null) && (this.products.size() > 0))
      return paramInt - 1;
    return paramInt;
  }
}
