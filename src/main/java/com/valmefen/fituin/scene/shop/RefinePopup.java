/*
 * A filter popup that opens from a text button and offers two side-by-side checklists: brands from
 * the given list and ten fixed categories. The constructor records the button's screen rectangle
 * and text sprite and fixes a centred panel at 93% by 80% of the design size. It also builds the
 * close, clear and done buttons plus the lists, all hidden at state 4. Each update() eases the
 * panel size, the title position and scale, and the dim amount toward their target fields, applies
 * the size with setRect, and reveals each control once the panel is large enough. Row taps arrive
 * through toggleItem, and done gathers the selection into listener.onRefine and dismisses.
 */
package com.valmefen.fituin.scene.shop;

import com.analytics.tracking.EventTracker;
import com.valmefen.fituin.AppConfig;
import com.valmefen.fituin.bean.Brand;
import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.sprite.OffscreenBuffer;
import com.valmefen.mcgraphics.sprite.SpriteBatch;
import com.valmefen.mcgraphics.view.CgButton;
import com.valmefen.mcgraphics.view.CgListView;
import com.valmefen.mcgraphics.view.PopupScene;
import com.valmefen.mcgraphics.view.SpriteClickListener;
import com.valmefen.mcgraphics.view.SpriteNode;
import com.valmefen.mcgraphics.view.TextButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RefinePopup extends PopupScene implements SpriteClickListener
{
    /**
     * The full-size panel rectangle in design units, centred on screen and fixed after
     * construction.
     */
    float panelX;
    float panelY;
    float panelWidth;
    float panelHeight;
    private float footerHeight;
    /**
     * Top-left corner of the source button on screen: its screen position minus pivot times scale.
     * For example, screenX 200, pivotX 50 and scale 1.2 give 140.
     */
    float anchorX;
    float anchorY;
    /**
     * Source button size with its scale applied.
     */
    float baseWidth;
    float baseHeight;
    /**
     * The drawn panel size, eased toward targetWidth and targetHeight in update() and written to
     * the rect on every frame.
     */
    float currentWidth;
    float currentHeight;
    float targetWidth;
    float targetHeight;
    private float headerHeight;
    /**
     * The source button's own text sprite, redrawn here as the header title.
     */
    private OffscreenBuffer titleSprite;
    /**
     * Title position in the header. titleEndX = 20 + half the sprite width + 15, so a 100-wide
     * sprite gives 85, and titleEndY = 50 + half its height − 25.
     */
    float titleEndX;
    float titleEndY;
    /**
     * The title targets start at the centre of a button-sized box, so the title begins where the
     * button's text sat.
     */
    float titleTargetX;
    private float titleX;
    float titleTargetY;
    private float titleY;
    float titleTargetScale;
    private float titleScale;
    float titleStartScale;
    /**
     * Blends the panel from its blue (0.29, 0.43, 0.63) toward white while the title goes from
     * white toward black. It is eased toward dimTarget.
     */
    private float dimAmount;
    float dimTarget;
    TextButton doneButton;
    TextButton clearButton;
    CgButton closeButton;
    private ArrayList<RefineItem> brandItems;
    private ArrayList<RefineItem> categoryItems;
    private RefineListener listener;
    SpriteBatch spriteBatch;
    /**
     * Holds brandList on the left half and categoryList on the right, between the header and the
     * footer.
     */
    private ShadowView filterList;
    CgListView brandList;
    CgListView categoryList;
    /**
     * Parallel arrays of ten entries, a string resource and a code for each category. Indexes 0 to
     * 3 are the mutually exclusive main categories.
     */
    private static final int[] menuTitleIds;
    private static final String[] categoryCodes;

    public RefinePopup(final RenderContext renderContext, final TextButton textButton, final ArrayList<Brand> list, final RefineListener listener) {
        super(renderContext);
        // A touch outside the panel cancels the popup.
        this.setCancelOnOutsideTouch(true);
        this.spriteBatch = renderContext.getTextureBank();
        this.listener = listener;
        final float scale = textButton.getScale();
        this.anchorX = textButton.getScreenX() - textButton.getPivotX() * scale;
        this.anchorY = textButton.getScreenY() - textButton.getPivotY() * scale;
        this.baseWidth = textButton.getWidth() * scale;
        this.baseHeight = textButton.getHeight() * scale;
        // For example, a 720 by 1280 design gives a 669.6 by 1024 panel at (25.2, 128).
        this.panelWidth = renderContext.getDesignWidth() * 0.93f;
        this.panelHeight = renderContext.getDesignHeight() * 0.8f;
        this.panelX = (renderContext.getDesignWidth() - this.panelWidth) / 2.0f;
        this.panelY = (renderContext.getDesignHeight() - this.panelHeight) / 2.0f;
        this.setRect(this.panelX, this.panelY, this.panelWidth, this.panelHeight);
        this.headerHeight = 100.0f;
        this.footerHeight = 120.0f;
        this.titleSprite = textButton.getTextSprite();
        this.titleEndX = 20.0f + this.titleSprite.getWidth() / 2.0f + 15.0f;
        this.titleEndY = this.headerHeight / 2.0f + this.titleSprite.getHeight() / 2.0f - 25.0f;
        this.titleTargetX = this.baseWidth / 2.0f;
        this.titleX = this.titleTargetX;
        this.titleTargetY = this.baseHeight / 2.0f;
        this.titleY = this.titleTargetY;
        // Start and target are equal, so the title does not move until the targets change.
        this.titleTargetScale = 0.84f * scale;
        this.titleScale = this.titleTargetScale;
        this.titleStartScale = this.titleTargetScale;
        this.dimTarget = 0.0f;
        this.dimAmount = 0.0f;
        // getWidth() is panelWidth at this point, so each footer button is 40% of the panel: 669.6
        // gives 267.84.
        final float buttonWidth = 0.8f * this.getWidth() / 2.0f;
        // Layer 1 is done, 2 is clear and 0 is close, and onClick dispatches on these
        // layers. All three start at state 4, and update() shows them once the panel is large
        // enough.
        this.doneButton = new TextButton(renderContext, 1, 3.0f * this.panelWidth / 4.0f, this.panelHeight - this.footerHeight / 2.0f, buttonWidth, 80.0f, buttonWidth / 2.0f, 40.0f);
        this.doneButton.setText(this.getContext().getString(com.valmefen.fituin.R.string.menu_shop_refine_done), 30.0f);
        this.doneButton.setCornerRadius(5.0f);
        this.doneButton.setStateColor(CgButton.ButtonState.NORMAL, 0.0f, 0.0f, 0.0f, 1.0f);
        this.doneButton.setStateColor(CgButton.ButtonState.PRESSED, 0.2f, 0.2f, 0.2f, 1.0f);
        this.doneButton.setTextColor(1.0f, 1.0f, 1.0f, 1.0f);
        this.doneButton.setClickable(true);
        this.doneButton.setClickListener(this);
        this.doneButton.setState(4);
        this.addChild(this.doneButton, true);
        (this.clearButton = new TextButton(renderContext, 2, 1.0f * this.panelWidth / 4.0f, this.panelHeight - this.footerHeight / 2.0f, buttonWidth, 80.0f, buttonWidth / 2.0f, 40.0f)).setText(this.getContext().getString(com.valmefen.fituin.R.string.menu_shop_refine_clear), 30.0f);
        this.clearButton.setCornerRadius(5.0f);
        this.clearButton.setStateColor(CgButton.ButtonState.PRESSED, 0.9f, 0.9f, 0.9f, 1.0f);
        this.clearButton.setTextColor(0.0f, 0.0f, 0.0f, 1.0f);
        this.clearButton.setClickable(true);
        this.clearButton.setClickListener(this);
        this.clearButton.setState(4);
        this.addChild(this.clearButton, true);
        // Close sits 60 units in from the right edge, centred vertically in the header.
        this.closeButton = new CgButton(renderContext, 0, this.getWidth() - 60.0f, this.headerHeight / 2.0f, 100.0f, 100.0f, 50.0f, 50.0f);
        this.closeButton.setImage(this.spriteBatch.getSprite(107));
        this.closeButton.setImageColor(0.0f, 0.0f, 0.0f, 1.0f);
        this.closeButton.setClickable(true);
        this.closeButton.setClickListener(this);
        this.closeButton.setState(4);
        this.addChild(this.closeButton, true);
        this.brandItems = new ArrayList<RefineItem>();
        // Creates one unselected item per Brand, titled with its BRAND_NAME.
        for (final Brand brand : list) {
            final RefineItem brandItem = new RefineItem(this);
            brandItem.title = brand.BRAND_NAME;
            brandItem.brand = brand;
            brandItem.selected = false;
            this.brandItems.add(brandItem);
        }
        this.categoryItems = new ArrayList<RefineItem>();
        // The bound of ten matches the length of both static arrays.
        for (int i = 0; i < 10; ++i) {
            final RefineItem categoryItem = new RefineItem(this);
            categoryItem.title = this.getContext().getString(RefinePopup.menuTitleIds[i]);
            categoryItem.code = RefinePopup.categoryCodes[i];
            categoryItem.selected = false;
            this.categoryItems.add(categoryItem);
        }
        // Starts hidden; update() shows it once the panel is taller than the header plus the
        // footer.
        this.filterList = new ShadowView(this, renderContext, 0.0f, this.headerHeight, this.getWidth(), this.getHeight() - (this.headerHeight + this.footerHeight));
        this.filterList.setState(4);
        this.addChild(this.filterList, true);
        (this.brandList = new CgListView(renderContext, 0, 0.0f, 0.0f, this.getWidth() / 2.0f, this.getHeight() - (this.headerHeight + this.footerHeight))).setRowHeight(150.0f);
        this.brandList.setAdapter(new RefineAdapter(this, this.brandItems, 0));
        this.filterList.addChild(this.brandList, true);
        (this.categoryList = new CgListView(renderContext, 0, this.getWidth() / 2.0f, 0.0f, this.getWidth() / 2.0f, this.getHeight() - (this.headerHeight + this.footerHeight))).setRowHeight(150.0f);
        this.categoryList.setAdapter(new RefineAdapter(this, this.categoryItems, 1));
        this.filterList.addChild(this.categoryList, true);
        // Show runs for 200 ms and hide for 350 ms; the boolean marks the hide transition.
        final RefineTransition showTransition = new RefineTransition(this, renderContext, false);
        showTransition.setDuration(200L);
        this.setShowAnimation(showTransition);
        final RefineTransition hideTransition = new RefineTransition(this, renderContext, true);
        hideTransition.setDuration(350L);
        this.setHideAnimation(hideTransition);
    }

    @Override
    protected final void onStep(final float alpha) {
        // Each channel moves from the base blue toward 1 as dimAmount grows: at 0.5, red is 0.29 +
        // 0.5 × 0.71 ≈ 0.645. Colours are then premultiplied by alpha.
        final float red = 0.2901961f + this.dimAmount * (1.0f - 0.2901961f);
        final float green = 0.43137255f + this.dimAmount * (1.0f - 0.43137255f);
        final float blue = 0.6313726f + this.dimAmount * (1.0f - 0.6313726f);
        this.getRenderContext().setColor(red * alpha, green * alpha, blue * alpha, alpha);
        // The rectangle is centred on the popup, so the fill follows the current eased size.
        this.getRenderContext().fillRoundRect(this.getWidth() / 2.0f, this.getHeight() / 2.0f, this.getWidth(), this.getHeight(), 5.0f, 2.0f);
        final float titleShade = (1.0f - this.dimAmount) * alpha;
        this.getRenderContext().setColor(titleShade, titleShade, titleShade, alpha);
        this.titleSprite.drawScaled(this.titleX, this.titleY, this.titleScale);
    }

    @Override
    public final void onClick(final SpriteNode spriteNode) {
        switch (spriteNode.getLayer()) {
            case 0: {
                // Close dismisses without reporting the selection.
                this.dismiss();
                break;
            }
            case 1: {
                // With no listener the popup still dismisses but reports nothing.
                if (this.listener != null) {
                    final ArrayList<Long> brandIds = new ArrayList<Long>();
                    final ArrayList<String> extraCodes = new ArrayList<String>();
                    final Iterator<RefineItem> iterator = this.brandItems.iterator();
                    while (iterator.hasNext()) {
                        final RefineItem refineItem = iterator.next();
                        if (refineItem.selected) {
                            // Brand numbers follow the order of the brand list.
                            brandIds.add(refineItem.brand.BRAND_NO);
                        }
                    }
                    // The first four categories pick the single main code, the rest are extra filters.
                    String code = null;
                    for (int i = 0; i < this.categoryItems.size(); ++i) {
                        final RefineItem categoryItem = this.categoryItems.get(i);
                        if (categoryItem.selected) {
                            // If several of the first four were selected, the last one wins, and
                            // selecting none leaves code null.
                            if (i < 4) {
                                code = categoryItem.code;
                            }
                            else {
                                extraCodes.add(categoryItem.code);
                            }
                        }
                    }
                    // The fourth argument is always null here.
                    this.listener.onRefine(code, brandIds, extraCodes, null);
                }
                this.dismiss();
                break;
            }
            case 2: {
                // Clear only resets the flags: the popup stays open and the listener is not
                // called.
                final Iterator<RefineItem> brandIterator = this.brandItems.iterator();
                while (brandIterator.hasNext()) {
                    brandIterator.next().selected = false;
                }
                final Iterator<RefineItem> categoryIterator = this.categoryItems.iterator();
                while (categoryIterator.hasNext()) {
                    categoryIterator.next().selected = false;
                }
                break;
            }
        }
    }

    /**
     * The node's tag carries its RefineItem, and for category rows the node's layer is compared
     * with the category indexes 0 to 3.
     */
    public final void toggleItem(final SpriteNode spriteNode) {
        final RefineItem refineItem = (RefineItem)spriteNode.getTag();
        refineItem.selected = !refineItem.selected;
        // The first four categories are mutually exclusive.
        if (refineItem.code != null && spriteNode.getLayer() < 4) {
            // Turning a main category on or off clears the other three.
            for (int i = 0; i < 4; ++i) {
                if (i != spriteNode.getLayer()) {
                    this.categoryItems.get(i).selected = false;
                }
            }
        }
        // Only brand taps and non-main category taps are tracked with their title. A main-category
        // tap sends an empty map in the China-region branch and nothing in the other branch.
        if (AppConfig.isChinaRegion) {
            final Map<String, String> map = new HashMap<String, String>();
            final String title = refineItem.title;
            if (refineItem.code != null) {
                if (spriteNode.getLayer() >= 4) {
                    map.put("Category", title);
                }
            }
            else if (refineItem.brand != null) {
                map.put("Brand", title);
            }
            EventTracker.onEvent(this.getContext(), "Shop", map);
        }
        else {
            final String title = refineItem.title;
            if (refineItem.code != null) {
                if (spriteNode.getLayer() >= 4) {
                    this.trackEvent("Shop", "Category", title, -1L);
                }
            }
            else if (refineItem.brand != null) {
                this.trackEvent("Shop", "Brand", title, -1L);
            }
        }
    }

    @Override
    protected final void onRenderComplete(final float alpha) {
        // Dividers appear only once the panel is taller than the header plus the footer (220
        // units): a line under the header, a line above the footer and a vertical split between
        // the two lists.
        if (this.getHeight() > this.headerHeight + this.footerHeight) {
            final float shade = 0.73f * alpha;
            this.getRenderContext().setColor(shade, shade, shade, alpha);
            this.getRenderContext().drawLine(0.0f, this.headerHeight, this.getWidth(), this.headerHeight, 1.0f);
            this.getRenderContext().drawLine(0.0f, this.getHeight() - this.footerHeight, this.getWidth(), this.getHeight() - this.footerHeight, 1.0f);
            this.getRenderContext().drawLine(this.getWidth() / 2.0f, this.headerHeight, this.getWidth() / 2.0f, this.getHeight() - this.footerHeight, 1.0f);
        }
    }

    @Override
    public final void update() {
        if (this.currentWidth != this.targetWidth) {
            // Width closes half its gap per frame and height a third, so the panel widens before
            // it grows tall. From 0 toward 669.6 by 1024, the first frame gives 334.8 by 341.3.
            this.currentWidth += (this.targetWidth - this.currentWidth) / 2.0f;
            if (Math.abs(this.currentWidth - this.targetWidth) < 5.0E-4f) {
                this.currentWidth = this.targetWidth;
            }
        }
        if (this.currentHeight != this.targetHeight) {
            this.currentHeight += (this.targetHeight - this.currentHeight) / 3.0f;
            if (Math.abs(this.currentHeight - this.targetHeight) < 5.0E-4f) {
                this.currentHeight = this.targetHeight;
            }
        }
        // Keeps the top-left position and changes only the size.
        this.setRect(this.getX(), this.getY(), this.currentWidth, this.currentHeight);
        if (this.titleX != this.titleTargetX) {
            this.titleX += (this.titleTargetX - this.titleX) / 2.0f;
            if (Math.abs(this.titleX - this.titleTargetX) < 5.0E-4f) {
                this.titleX = this.titleTargetX;
            }
        }
        if (this.titleY != this.titleTargetY) {
            this.titleY += (this.titleTargetY - this.titleY) / 2.0f;
            if (Math.abs(this.titleY - this.titleTargetY) < 5.0E-4f) {
                this.titleY = this.titleTargetY;
            }
        }
        if (this.titleScale != this.titleTargetScale) {
            this.titleScale += (this.titleTargetScale - this.titleScale) / 2.0f;
            if (Math.abs(this.titleScale - this.titleTargetScale) < 5.0E-4f) {
                this.titleScale = this.titleTargetScale;
            }
        }
        if (this.dimAmount != this.dimTarget) {
            this.dimAmount += (this.dimTarget - this.dimAmount) / 3.0f;
            if (Math.abs(this.dimAmount - this.dimTarget) < 5.0E-4f) {
                this.dimAmount = this.dimTarget;
            }
        }
        // Close shows once the panel is over half its full width, while the popup is in state 0
        // and close is still at state 4, so it animates in only once.
        if (this.currentWidth > this.panelWidth / 2.0f && this.getState() == 0 && this.closeButton.getState() == 4) {
            this.closeButton.showAnimated(250L, 0L);
        }
        // Follows the right edge, and the y is capped at half the current height so that it stays
        // inside a short panel.
        this.closeButton.setLocation(this.currentWidth - 60.0f, Math.min(this.headerHeight / 2.0f, this.currentHeight / 2.0f));
        // Done's state stands for both footer buttons. They appear once width passes 90% of the
        // panel and height passes 0.7 × 220 = 154, with done following clear by 100 ms.
        if (this.currentWidth > this.panelWidth * 0.9f && this.currentHeight > 0.7f * (this.headerHeight + this.footerHeight) && this.getState() == 0 && this.doneButton.getState() == 4) {
            this.clearButton.showAnimated(250L, 0L);
            this.doneButton.showAnimated(250L, 100L);
        }
        this.clearButton.setLocation(1.0f * this.currentWidth / 4.0f, this.currentHeight - this.footerHeight / 2.0f);
        this.doneButton.setLocation(this.currentWidth * 3.0f / 4.0f, this.currentHeight - this.footerHeight / 2.0f);
        // The filter list is shown and sized only once the panel exceeds 220 units, and its height
        // is whatever remains between header and footer.
        if (this.currentHeight > this.headerHeight + this.footerHeight) {
            if (this.getState() == 0 && this.filterList.getState() == 4) {
                this.filterList.setState(0);
            }
            this.filterList.setRect(0.0f, this.filterList.getY(), this.filterList.getWidth(), this.currentHeight - (this.headerHeight + this.footerHeight));
        }
        // Children update last, after their positions have been set.
        super.update();
    }

    static {
        menuTitleIds = new int[] { com.valmefen.fituin.R.string.menu_women, com.valmefen.fituin.R.string.menu_men, com.valmefen.fituin.R.string.menu_girls, com.valmefen.fituin.R.string.menu_boys, com.valmefen.fituin.R.string.menu_refine_top, com.valmefen.fituin.R.string.menu_refine_bottom, com.valmefen.fituin.R.string.menu_refine_dress, com.valmefen.fituin.R.string.menu_refine_outer, com.valmefen.fituin.R.string.menu_refine_bag, com.valmefen.fituin.R.string.menu_refine_acc };
        categoryCodes = new String[] { "AF", "AM", "CF", "CM", "TOP", "BOTTOM", "DRESS", "OUTER", "BAG", "ACC" };
    }
}
