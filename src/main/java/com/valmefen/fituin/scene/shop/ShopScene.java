/*
 * Runs the shop scene. load cancels any pending request, empties the product lists and asks
 * ProductListScreen for one collection with the current filters; the result is appended to
 * products, and onEndReached reveals it PAGE_SIZE at a time, split by parity into the grid's two
 * columns. Checking a card keeps checked in check order, splits it the same way into the sheet's
 * columns, syncs matching grid cells and shows or hides the panel. The popup layer holds the
 * confirm button and the refine screen for the scene's lifetime, and onHide and onDetached take
 * them down.
 */
package com.valmefen.fituin.scene.shop;

import com.valmefen.fituin.R;
import com.valmefen.fituin.bean.BasicProductList;
import com.valmefen.fituin.bean.Brand;
import com.valmefen.fituin.bean.ErrData;
import com.valmefen.fituin.bean.Product;
import com.valmefen.fituin.fitting.PulseButton;
import com.valmefen.fituin.model.FittingModel;
import com.valmefen.fituin.network.ListListener;
import com.valmefen.fituin.scene.product.ProductStripListener;
import com.valmefen.fituin.util.AppUtils;
import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.sprite.Sprite;
import com.valmefen.mcgraphics.view.DualListView;
import com.valmefen.mcgraphics.view.FittingMenuView;
import com.valmefen.mcgraphics.view.ItemAdapter;
import com.valmefen.mcgraphics.view.ListBase;
import com.valmefen.mcgraphics.view.Scene;
import com.valmefen.mcgraphics.view.SceneArgs;
import com.valmefen.mcgraphics.view.SpriteClickListener;
import com.valmefen.mcgraphics.view.SpriteNode;

import java.util.ArrayList;

/**
 * The shop: the server's products of one collection (the header's tabs), narrowed by the refine
 * popup's brands and categories, as cards in two columns that show more as the list reaches its
 * end. Checked products gather in the sheet and strip at the bottom; the top bar's check button
 * closes the shop with them as "Products". A long press on a card tries it on the model
 * ("ModelItem", "ModelSprite" arguments) in a zoom view over the other column. A "Brand"
 * argument opens the shop refined to that brand.
 */
public class ShopScene extends Scene implements ShopItemListener, RefineListener, ListListener, ProductStripListener,
        SpriteClickListener, ListBase.OnScrollListener {
    private static final float TOP = 196f;
    /**
     * The number of loaded products that each onEndReached adds to the grid.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * All loaded products; left and right hold the first shown of them split by parity, and
     * checkedLeft and checkedRight hold checked split the same way.
     */
    private final ArrayList<Product> products = new ArrayList<Product>();
    private final ArrayList<Product> left = new ArrayList<Product>();
    private final ArrayList<Product> right = new ArrayList<Product>();
    /**
     * Kept in the order the products were checked; it is also the list the strip and the confirm
     * result use.
     */
    private final ArrayList<Product> checked = new ArrayList<Product>();
    private final ArrayList<Product> checkedLeft = new ArrayList<Product>();
    private final ArrayList<Product> checkedRight = new ArrayList<Product>();
    private ArrayList<Brand> brands = new ArrayList<Brand>();
    /**
     * A null or empty brand filter means no brand filter, and brands then follows each server
     * result.
     */
    private ArrayList<Long> brandFilter;
    private ArrayList<String> categoryFilter;
    /**
     * The collection index (0 to 3), which is also the header tab that is selected.
     */
    private int actor;
    private int shown;
    /**
     * The pending server request, cancelled before a new one starts and when the scene hides.
     */
    private ProductListScreen request;

    private FittingMenuView menu;
    private PulseButton confirmButton;
    private RefineScreen refineScreen;
    private DualListView grid;
    private ItemAdapter[] gridAdapters;
    private ItemAdapter[] sheetAdapters;
    private ShopPanel panel;
    private ProductZoomView zoomView;
    private FittingModel model;
    private Sprite modelSprite;

    public ShopScene(RenderContext context, SceneArgs args) {
        super(context, args);
        setName("Shop");
    }

    @Override
    public void onInit() {
        super.onInit();
        final RenderContext rc = getRenderContext();
        if (getArguments() != null) {
            model = (FittingModel) getArguments().get("ModelItem");
            modelSprite = (Sprite) getArguments().get("ModelSprite");
        }
        // Without a model, the shop opens on collection 0.
        actor = model != null ? model.getGender() : 0;

        menu = rc.getPopupLayer();
        menu.setMode(10);
        confirmButton = new PulseButton(rc, 0, getWidth() - 100 - 14, 0, 100, 100);
        confirmButton.setImage(rc.getTextureBank().getSprite(61));
        confirmButton.setClickListener(this);
        confirmButton.setStyle(4);
        confirmButton.showAnimated(150, 700);
        menu.addChild(confirmButton, true);
        refineScreen = new RefineScreen(rc, 0, this);
        menu.attachSubView(refineScreen);
        menu.animateToggle(true);
        refineScreen.selectTab(actor);

        // Taller than the screen below the full header, so it still reaches the bottom when the
        // header collapses while scrolling.
        grid = new DualListView(rc, 2, 0, TOP, getWidth(), getHeight() - 100);
        // Both grid adapters also get checked, so cells can show whether their product is checked.
        gridAdapters = new ItemAdapter[] { new ShopListAdapter(rc, 0, left, checked, this),
                new ShopListAdapter(rc, 0, right, checked, this) };
        grid.setAdapters(gridAdapters);
        grid.setOnScrollListener(this);
        addChild(grid, true);

        panel = new ShopPanel(rc, checked, this);
        // Mode 1 gives the sheet the square card layout of ProductItemView.
        sheetAdapters = new ItemAdapter[] { new ShopListAdapter(rc, 1, checkedLeft, checked, this),
                new ShopListAdapter(rc, 1, checkedRight, checked, this) };
        panel.listView.setAdapters(sheetAdapters);
        addChild(panel, true);

        zoomView = new ProductZoomView(rc, getWidth() / 2, getHeight() / 2);
        zoomView.setState(4);
        addChild(zoomView, true);

        trackScreen("Shop");
        final Brand brand = getArguments() != null ? (Brand) getArguments().get("Brand") : null;
        if (brand != null) {
            // A null code keeps the current collection; only the brand filter is set before
            // loading.
            onRefine(null, new ArrayList<Long>(java.util.Collections.singletonList(brand.BRAND_NO)), null, null);
        } else {
            load();
        }
    }

    /**
     * Asks the server for the products of the collection and the refine choices.
     */
    private void load() {
        if (request != null) {
            request.cancel();
        }
        // Clears the grid before the new result arrives, and shown restarts at 0 so the first page
        // comes from the new products.
        products.clear();
        split(products, left, right, 0);
        shown = 0;
        grid.setAdapters(gridAdapters);
        request = ProductListScreen.create(getRenderContext(), 0, actor, null, categoryFilter, brandFilter, null, this);
    }

    /**
     * Even indexes go left and odd ones right; for example, a count of 5 gives left 0, 2, 4 and
     * right 1, 3. count must not exceed from.size().
     */
    private static void split(ArrayList<Product> from, ArrayList<Product> left, ArrayList<Product> right, int count) {
        left.clear();
        right.clear();
        for (int i = 0; i < count; i++) {
            (i % 2 == 0 ? left : right).add(from.get(i));
        }
    }

    @Override
    public void onNetworkRequestStart(int type) {
        getRenderContext().showSpinner(true, null);
    }

    @Override
    public void onNetworkRequestResultSuccess(int type, Object result) {
        getRenderContext().showSpinner(false, null);
        request = null;
        // result is cast to BasicProductList.
        final BasicProductList.Page page = ((BasicProductList) result).data;
        if (page != null && page.PRODUCT != null) {
            products.addAll(page.PRODUCT);
        }
        // While a brand filter is on, the brand list from before the filter is kept for the refine
        // popup.
        if (page != null && page.BRAND != null && (brandFilter == null || brandFilter.isEmpty())) {
            brands = page.BRAND;
        }
        // Shows the first page at once; with 45 products, further calls raise shown to 40 and then
        // to 45.
        onEndReached();
    }

    @Override
    public void onNetworkRequestResultError(int type, ErrData err) {
        getRenderContext().showSpinner(false, null);
        request = null;
        if (err != null) {
            final String message = getContext().getString(R.string.network_error);
            // The toast is posted with runOnUiThread.
            getRenderContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppUtils.showToast(getContext(), message);
                }
            });
        }
    }

    /**
     * Shows the next page of the loaded products.
     */
    @Override
    public void onEndReached() {
        // Only reveals products already loaded and sends no request; once all are shown, it does
        // nothing.
        if (shown < products.size()) {
            shown = Math.min(products.size(), shown + PAGE_SIZE);
            split(products, left, right, shown);
        }
    }

    /**
     * The header is as much shorter than its full height as the list is scrolled down.
     */
    @Override
    public void onScroll(float delta) {
        // menu.getHeight() - TOP + the grid's scroll offset is the value passed on; scrolling back
        // up gives a smaller value.
        menu.resizeForOffset(menu.getHeight() - TOP + grid.getScrollOffset(), 0, 0);
    }

    @Override
    protected void onUpdate(float alpha) {
        // Keeps the grid's top on the header's bottom as the header resizes.
        grid.setLocation(0, menu.getHeight());
    }

    @Override
    public void onClick(SpriteNode node) {
        if (node == confirmButton) {
            // The result holds a copy of checked, so later changes to the list do not alter it.
            final SceneArgs result = new SceneArgs();
            result.put("Products", new ArrayList<Product>(checked));
            setResult(result);
            onHide();
        } else if (node.getLayer() == 1) {
            getRenderContext().showPopup(new RefinePopup(getRenderContext(), refineScreen.getRefineButton(), brands, this), 0.3f);
        } else if (node.getLayer() >= 2) {
            actor = node.getLayer() - 2;
            load();
        }
    }

    /**
     * code is a collection (AF, AM, CF, CM) or null; categories are product categories.
     */
    @Override
    public void onRefine(String code, ArrayList<Long> brandIds, ArrayList<String> categories, ArrayList<Long> unused) {
        // For example, "CF" gives 2; null or any other code gives -1, which keeps the current
        // collection.
        final int collection = java.util.Arrays.asList("AF", "AM", "CF", "CM").indexOf(code);
        if (collection >= 0) {
            actor = collection;
            refineScreen.selectTab(actor);
        }
        // Both filters are replaced, even with null, so a refine also clears a filter it does not
        // set.
        brandFilter = brandIds;
        categoryFilter = categories;
        load();
    }

    @Override
    public void onItemChecked(SpriteNode item, Product product, boolean isChecked) {
        // Removing first keeps a product in the list at most once; checking it again moves it to
        // the end.
        checked.remove(product);
        if (isChecked) {
            checked.add(product);
        }
        split(checked, checkedLeft, checkedRight, checked.size());
        // The sheet gets its adapters again after its columns are rebuilt.
        panel.listView.setAdapters(sheetAdapters);
        // A change made in the sheet is copied to every grid cell showing the same product, by
        // equals.
        for (int i = 0; i < grid.getChildCount(); i++) {
            final SpriteNode column = grid.getChild(i);
            for (int k = 0; k < column.getChildCount(); k++) {
                final SpriteNode view = column.getChild(k);
                if (view instanceof ProductItemView && product.equals(((ProductItemView) view).product)) {
                    ((ProductItemView) view).setChecked(isChecked);
                }
            }
        }
        // Hides the panel when nothing is checked; otherwise shows it unless it is already
        // expanded.
        if (checked.isEmpty()) {
            panel.hideList();
        } else if (!panel.isListExpanded()) {
            panel.showList();
        }
    }

    @Override
    public void onStripItemClick(Product product) {
        panel.listView.setExpanded(true, 220, true);
        // Expands the sheet and brings the tapped product's row to its top.
        panel.scrollToTop(checked.indexOf(product));
    }

    /**
     * A long press on a card: the model with the product on, over the other column.
     */
    @Override
    public void onSpritesReady(Product product, Sprite[] sprites, int side) {
        // Without both the model and its sprite, no preview opens.
        if (model == null || modelSprite == null) {
            return;
        }
        zoomView.clearImage();
        zoomView.fitToSprite(modelSprite, model);
        // A card on side 0 gets the preview over the right half; any other side gets it over the
        // left.
        zoomView.setLocation(side == 0 ? getWidth() / 2 : 0, getHeight() / 4);
        for (int i = 0; i < sprites.length; i++) {
            if (sprites[i] != null) {
                zoomView.showProduct(i, product, sprites[i]);
            }
        }
        zoomView.showAnimated(150, 0);
    }

    @Override
    public void onSpriteReady(Product product, Sprite sprite, int index) {
        // A sprite that arrives later is added only while the zoom view's state is 0.
        if (zoomView.getState() == 0) {
            zoomView.showProduct(index, product, sprite);
        }
    }

    /**
     * The long press ended.
     */
    @Override
    public void onConfirm() {
        zoomView.hideAnimated(150, 0);
    }

    @Override
    public void onBackPressed() {
        // While the sheet is expanded, back calls showList instead of leaving the shop.
        if (panel != null && panel.isListExpanded()) {
            panel.showList();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onHide() {
        // Cancelling the request keeps a late result from reaching the hidden scene.
        if (request != null) {
            request.cancel();
            request = null;
        }
        confirmButton.hideAnimated(150, 0);
        refineScreen.stopUpdates();
        menu.detachSubView();
        menu.animateToggle(false);
        return super.onHide();
    }

    @Override
    protected void onDetached(SpriteNode parent) {
        super.onDetached(parent);
        // The confirm button lives in the popup layer, not in the scene, so it is removed here;
        // menu is null if onInit never ran.
        if (menu != null) {
            menu.removeChild(confirmButton);
        }
    }
}
