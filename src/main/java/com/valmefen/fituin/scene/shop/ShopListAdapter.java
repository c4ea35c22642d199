/*
 * Binds products to ProductItemView rows for a list, reusing the view passed in when there is one.
 * Each bind sets the product, a margin chosen by mode, and the checked state taken from
 * checkedProducts.
 */
package com.valmefen.fituin.scene.shop;

import com.valmefen.fituin.bean.Product;
import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.view.ItemAdapter;
import com.valmefen.mcgraphics.view.SpriteNode;

import java.util.ArrayList;

public final class ShopListAdapter extends ItemAdapter {
    private RenderContext context;
    private int mode;
    private ArrayList<Product> products;
    /**
     * Checked with contains on every bind, so each row's check state depends on Product equality.
     */
    private ArrayList<Product> checkedProducts;
    private ShopScene shopScene;

    ShopListAdapter(RenderContext renderContext, int mode, ArrayList<Product> products, ArrayList<Product> checkedProducts, ShopScene shopScene) {
        this.context = renderContext;
        this.products = products;
        this.mode = mode;
        this.shopScene = shopScene;
        this.checkedProducts = checkedProducts;
    }

    @Override
    public final SpriteNode bindItem(final int position, SpriteNode itemView) {
        if (itemView == null) {
            // New rows report their item events to the shop scene.
            itemView = new ProductItemView(this.context);
            ((ProductItemView)itemView).setItemListener(shopScene);
        }
        final Product product = this.products.get(position);
        final ProductItemView productItemView = (ProductItemView)itemView;
        productItemView.setProduct(product);
        // Mode 0 gets a 15-unit margin and any other mode gets 5.
        productItemView.setMargin(this.mode == 0 ? 15.0f : 5.0f);
        productItemView.setChecked(this.checkedProducts.contains(product));
        return productItemView;
    }

    @Override
    public final int getCount() {
        return this.products.size();
    }

    @Override
    public final Object getItem(int i) {
        // Only the upper bound is checked: positions at or past the count give null here and −1
        // from getItemId.
        if (i < this.getCount()) {
            return this.products.get(i);
        }
        return null;
    }

    @Override
    public final long getItemId(int i) {
        if (i < this.getCount()) {
            return this.products.get(i).FT_PRD_NO;
        }
        return -1L;
    }
}
