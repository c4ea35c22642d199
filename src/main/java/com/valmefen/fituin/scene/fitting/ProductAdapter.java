/*
 * Binds products to FittingItemButton views for a ClosetPanel list. Each bind reuses or creates a
 * button, resets and sizes it for the category, then sets it up either as the leading placeholder
 * (category 0 only) or with its product, highlight, click mode and images. Products whose
 * FT_PRD_NO is 0 or less load images from local files; the others load from their source with a
 * cache path. Binding a category 2 or 3 item turns on multiSelect for the whole adapter, which
 * ClosetPanel reads and clears.
 */
package com.valmefen.fituin.scene.fitting;

import com.valmefen.fituin.bean.Product;
import com.valmefen.fituin.image.ImageCacheUtil;
import com.valmefen.fituin.image.ProductSpriteSet;
import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.view.ItemAdapter;
import com.valmefen.mcgraphics.view.SpriteNode;

import java.io.File;
import java.util.ArrayList;

public final class ProductAdapter extends ItemAdapter
{
  /**
   * category is fixed per adapter and picks the layout. newCount, set through setNewCount, is the
   * highlight threshold.
   */
  private int category;
  private int newCount;
  private RenderContext context;
  /**
   * Set while binding category 2 or 3 items and by ClosetPanel; every bound button's glow follows
   * it.
   */
  private boolean multiSelect;
  private ArrayList<Product> products;
  private String clothTag;
  private FittingListener listener;

  public ProductAdapter(RenderContext context, int category, ArrayList<Product> products, String clothTag)
  {
    this.category = category;
    this.context = context;
    this.products = products;
    this.clothTag = clothTag;
  }

  @Override
  public final SpriteNode bindItem(int position, SpriteNode view)
  {
    FittingItemButton button;
    // Any FittingItemButton is reused; any other view, or null, gets a new button with the
    // category's size and mode.
    if ((view != null) && ((view instanceof FittingItemButton)))
    {
      button = (FittingItemButton)view;
    }
    else
    {
      if ((this.category == 0) || (this.category == 3) || (this.category == 5))
        button = new FittingItemButton(this.context, position, 120, 140);
      else
      button = new FittingItemButton(this.context, position, 148, 220);
      button.setMode(this.category);
    }
    // A reused view still holds its old content, so it is cleared and its rect reset on every
    // bind.
    button.clearContent();
    if ((this.category == 0) || (this.category == 3) || (this.category == 5))
      button.setRect(0.0F, 0.0F, 120.0F, 140.0F);
    else
      button.setRect(0.0F, 0.0F, 148.0F, 220.0F);
    button.setListener(this.listener);
    // category 0 starts with a placeholder item before the products
    if (this.category == 0)
      position--;
    Product product;
    ProductSpriteSet spriteSet;
    if (position < 0)
    {
      // Placeholder: no product, layer 2, mode -1, clickable but with no long press, carrying the
      // cloth tag and an emptied image set.
      button.setProduct(null);
      button.setLayer(2);
      button.setHighlighted(false);
      button.setMode(-1);
      button.setClickable(true);
      button.setLongPressEnabled(false);
      button.updateGlow(false, true);
      button.setExtra(this.clothTag);
      spriteSet = button.getSpriteSet();
      spriteSet.loadImage(0, null, false, null, 0, 0, 0);
      spriteSet.clearExtraImages();
      spriteSet.setSprite(null);
    }
    else
    {
      product = this.products.get(position);
      button.setProduct(product);
      // The layer is the product index; with category 0 and three products, positions 1–3 get
      // layers 0–2.
      button.setLayer(position);
      // Items whose index is below newCount are highlighted.
      button.setHighlighted(position < this.newCount);
      button.setMode(this.category);
      button.setTag(null);
      if (this.category == 2)
      {
        this.multiSelect = true;
        button.setClickable(false);
      }
      else if (this.category == 0)
      {
        button.setLongPressEnabled(true);
      }
      else if (this.category == 3)
      {
        this.multiSelect = true;
      }
      // Once a category 2 or 3 item has been bound, every later bind glows until
      // setMultiSelect(false).
      button.updateGlow(this.multiSelect, true);
      spriteSet = button.getSpriteSet();
      if (product.FT_PRD_NO <= 0L)
      {
        // Local images come from the "cloth_items" folder under the app's external files dir with
        // load type 1; extra images are loaded only for categories 0, 3 and 5.
        String folder = this.context.getContext().getExternalFilesDir(null).getAbsolutePath() + "/cloth_items";
        spriteSet.loadImage(1, folder + File.separator + product.BR_PRD_NUKD_IMG.SRC, false, null, product.BR_PRD_NUKD_IMG.WIDTH, product.BR_PRD_NUKD_IMG.HEIGHT, 0);
        if ((this.category == 0) || (this.category == 3) || (this.category == 5))
        {
          spriteSet.clearExtraImages();
          for (int i = 0; i < product.BR_PRD_NUKK_IMG.length; i++)
            spriteSet.setExtraImage(i, 1, folder + File.separator + product.BR_PRD_NUKK_IMG[i].SRC, false, null, product.BR_PRD_NUKK_IMG[i].WIDTH, product.BR_PRD_NUKK_IMG[i].HEIGHT, 0);
        }
      }
      else
      {
        // Remote images use load type 2 and a cache path from ImageCacheUtil for the main image
        // and for each extra image.
        String cachePath = ImageCacheUtil.getCachePath(product.BR_PRD_NUKD_IMG.SRC);
        spriteSet.loadImage(2, product.BR_PRD_NUKD_IMG.SRC, true, cachePath, product.BR_PRD_NUKD_IMG.WIDTH, product.BR_PRD_NUKD_IMG.HEIGHT, 0);
        spriteSet.clearExtraImages();
        if ((this.category == 0) || (this.category == 3) || (this.category == 5))
          for (int i = 0; i < product.BR_PRD_NUKK_IMG.length; i++)
          {
            String extraCachePath = ImageCacheUtil.getCachePath(product.BR_PRD_NUKK_IMG[i].SRC);
            spriteSet.setExtraImage(i, 2, product.BR_PRD_NUKK_IMG[i].SRC, true, extraCachePath, product.BR_PRD_NUKK_IMG[i].WIDTH, product.BR_PRD_NUKK_IMG[i].HEIGHT, 0);
          }
      }
      button.onRefresh();
    }
    return button;
  }

  public final void setNewCount(int newCount)
  {
    this.newCount = newCount;
  }

  public final void setListener(FittingListener listener)
  {
    this.listener = listener;
  }

  public final void setMultiSelect(boolean multiSelect)
  {
    this.multiSelect = multiSelect;
  }

  public final int getNewCount()
  {
    return this.newCount;
  }

  public final boolean isMultiSelect()
  {
    return this.multiSelect;
  }

  @Override
  public final int getCount()
  {
    // A null list counts as empty. Category 0 adds one for the placeholder only when it has
    // products, so an empty closet counts 0 and ClosetPanel shows its overlay.
    if (this.products == null)
      return 0;
    if ((this.category == 0) && (this.products.size() > 0))
      return this.products.size() + 1;
    return this.products.size();
  }

  @Override
  public final Object getItem(int position)
  {
    if (this.products == null)
      return null;
    // For category 0, positions are shifted down by one to skip the placeholder.
    if ((this.category == 0) && (this.products.size() > 0))
      return this.products.get(position - 1);
    return this.products.get(position);
  }

  @Override
  public final long getItemId(int position)
  {
    // In category 0 the placeholder's id is -1 and each product gets its list index.
    if ((this.category == 0) && (this.products != null) && (this.products.size() > 0))
      return position - 1;
    return position;
  }
}
