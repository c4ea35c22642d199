package com.valmefen.fituin.scene.shop;

import com.valmefen.fituin.bean.ImgUrl;
import com.valmefen.fituin.bean.Product;
import com.valmefen.fituin.image.ImageCacheUtil;
import com.valmefen.fituin.image.ProductSpriteSet;
import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.sprite.QuadSprite;
import com.valmefen.mcgraphics.sprite.Sprite;
import com.valmefen.mcgraphics.sprite.SpriteBatch;
import com.valmefen.mcgraphics.view.SpriteClickListener;
import com.valmefen.mcgraphics.view.SpriteNode;

/**
 * A product cell of the shop's lists: a card that flips between the list image and the two try-on
 * images (loaded on the first flip or preview), and a check toggle at its top right. Layout mode
 * 0 (margin 15) is the catalogue's tall card, mode 1 (margin 5) the checked list's square one.
 */
public final class ProductItemView extends SpriteNode implements SpriteClickListener {
    ShopItemListener listener;
    Product product;
    boolean previewing;
    boolean showPlaceholder;
    Sprite backgroundSprite;
    SpriteBatch iconBatch;
    ProductCardButton cardButton;
    final CheckToggleButton checkButton;
    private final ProductSpriteSet images;
    private boolean detailsLoaded;
    private int layoutMode;

    public ProductItemView(RenderContext context) {
        super(context);
        iconBatch = context.getTextureBank();
        backgroundSprite = new QuadSprite(context, 1, 1, 0.5f, 0.5f);
        images = new ProductSpriteSet(context);
        cardButton = new ProductCardButton(this, context, 0);
        cardButton.setClickListener(this);
        addChild(cardButton, true);
        checkButton = new CheckToggleButton(this, context, 2, 0, 0, 0, 0, 0, 0);
        checkButton.setClickListener(this);
        addChild(checkButton, true);
    }

    public void setItemListener(ShopItemListener listener) {
        this.listener = listener;
    }

    public void setProduct(Product product) {
        if (product == this.product) {
            return;
        }
        this.product = product;
        previewing = false;
        showPlaceholder = false;
        detailsLoaded = false;
        images.loadImage(0, null, false, null, 0, 0, 0);
        images.clearExtraImages();
        cardButton.reset();
        cardButton.select(0, true);
        final ImgUrl list = product.BR_PRD_LIST_IMG;
        if (list != null) {
            images.loadImage(2, list.SRC, true, ImageCacheUtil.getCachePath(list.SRC), list.WIDTH, list.HEIGHT, 0);
        }
    }

    /**
     * Sizes the cell to half the screen width with the card inset by margin.
     */
    public void setMargin(float margin) {
        layoutMode = margin < 15 ? 1 : 0;
        final float width = getRenderContext().getDesignWidth() / 2f;
        final float cardWidth = width - 2 * margin;
        final float cardHeight = layoutMode == 0 ? cardWidth * 4 / 3 : cardWidth;
        setRect(0, getY(), width, cardHeight + 2 * margin);
        cardButton.setBounds(width / 2, getHeight() / 2, cardWidth, cardHeight, cardWidth / 2, cardHeight / 2);
        checkButton.setLocation(width / 2 + cardWidth / 2 - 40, getHeight() / 2 - cardHeight / 2 + 40);
    }

    public void setChecked(boolean checked) {
        checkButton.setChecked(checked);
    }

    int getLayoutMode() {
        return layoutMode;
    }

    Sprite getMainSprite() {
        return images.getSprite();
    }

    Sprite getDetailSprite(int index) {
        return detailsLoaded ? images.getSprite(index) : null;
    }

    /**
     * Loads the try-on images for the preview the card's long press opens.
     */
    void startPreview() {
        loadDetails();
    }

    private void loadDetails() {
        if (detailsLoaded || product == null || product.BR_PRD_NUKK_IMG == null) {
            return;
        }
        detailsLoaded = true;
        showPlaceholder = true;
        for (int i = 0; i < product.BR_PRD_NUKK_IMG.length && i < 2; i++) {
            final ImgUrl image = product.BR_PRD_NUKK_IMG[i];
            images.setExtraImage(i, 2, image.SRC, true, ImageCacheUtil.getCachePath(image.SRC), image.WIDTH, image.HEIGHT, 0);
        }
    }

    /**
     * Drawn on the card's back while the try-on images load: three dots, mirrored by direction.
     */
    void drawPlaceholder(float x, float y, float alpha, float direction) {
        final float phase = (getRenderContext().getElapsedTime() % 900) / 300f;
        for (int i = 0; i < 3; i++) {
            final float shade = (i == (int) phase ? 0.5f : 0.8f) * alpha;
            getRenderContext().setColor(shade, shade, shade, alpha);
            getRenderContext().fillCircle(x + direction * (i - 1) * 30, y, 8);
        }
    }

    @Override
    public void onClick(SpriteNode node) {
        if (node == checkButton) {
            final boolean checked = !checkButton.isChecked();
            checkButton.setChecked(checked);
            if (listener != null) {
                listener.onItemChecked(this, product, checked);
            }
        } else if (node == cardButton) {
            loadDetails();
            cardButton.select(1 - cardButton.getSelectedIndex(), false);
        }
    }

    @Override
    public void update() {
        super.update();
        if (showPlaceholder && getDetailSprite(0) != null) {
            showPlaceholder = false;
        }
    }

    /**
     * A row taken off a list drops its images; it loads them again when it is bound.
     */
    @Override
    protected void onDetached(SpriteNode parent) {
        super.onDetached(parent);
        product = null;
        images.loadImage(0, null, false, null, 0, 0, 0);
        images.clearExtraImages();
    }

    @Override
    public void destroy() {
        super.destroy();
        images.destroy();
        backgroundSprite.release();
    }
}
