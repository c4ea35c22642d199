/*
 * A round, clickable product slot that shows a cloth image in a circle on a grey pill, which can
 * stretch right to reveal brand and price labels. updateProduct loads the image through
 * ClothImageLoader, fills the three text buffers and sets expandedWidth. OffsetAnimation then
 * drives targetSlideOffset from the current slideOffset toward that width. update eases
 * slideOffset, yOffset, shade and opacity toward their targets each tick and resizes the button,
 * and onStep draws from the eased values. Non-compact items post hideTask, which collapses the
 * labels four seconds after they appear.
 */
package com.valmefen.fituin.scene.fitting;

import android.graphics.Paint;

import com.valmefen.fituin.bean.Product;
import com.valmefen.fituin.image.ImageCacheUtil;
import com.valmefen.fituin.scene.shop.PriceFormatter;
import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.animation.AnimationBuilder;
import com.valmefen.mcgraphics.sprite.OffscreenBuffer;
import com.valmefen.mcgraphics.sprite.Sprite;
import com.valmefen.mcgraphics.view.CgButton;

import java.io.File;

public final class FittingItem extends CgButton
{
    /**
     * Collapses the pill back to the bare circle: it zeroes expandedWidth so the restarted
     * OffsetAnimation slides toward 0, and fades the label out. It is cancelled before every
     * repost, so only one is pending.
     */
    private final Runnable          hideTask    = new Runnable()
                                                {
                                                    @Override
                                                    public final void run()
                                                    {
                                                        expandedWidth = 0;
                                                        labelView.hideAnimated(100, 0);
                                                        if (offsetAnimation.isRunning()) offsetAnimation.cancel();
                                                        playAnimation(offsetAnimation, 100, 0);
                                                    }
                                                };

    /**
     * Vertical shift subtracted from the drawn circle and label positions. It eases toward
     * targetYOffset in update, and ItemMoveAnimation sets that target.
     */
    public float                    yOffset;

    public float                    targetYOffset;

    /**
     * onStep uses shade as the grey level of the background pill and opacity as its alpha. Both
     * ease a third of the way toward these targets each update.
     */
    public float                    targetShade;

    private float                   shade;

    public float                    targetOpacity;

    private float                   opacity;

    /**
     * Animates targetSlideOffset from the slideOffset it finds at start to expandedWidth.
     */
    OffsetAnimation                 offsetAnimation;

    /**
     * How far the pill reaches past the 80-wide circle; the button width is 80 plus this.
     */
    float                           slideOffset;

    float                           targetSlideOffset;

    /**
     * Width the pill reaches when the next offset animation runs: labelWidth when labels are
     * shown, 0 when collapsed.
     */
    float                           expandedWidth;

    /**
     * Gate read by BrandLabelView before it draws any text.
     */
    boolean                         hasLabels;

    /**
     * The wider of the brand text and the price-plus-currency text, plus 50 of padding.
     */
    private float                   labelWidth;

    BrandLabelView                  labelView;

    OffscreenBuffer                 brandSprite;

    OffscreenBuffer                 priceSprite;

    OffscreenBuffer                 currencySprite;

    Sprite                          clothSprite;

    float                           clothScale;

    private ClothImageLoader        clothLoader;

    private Product                 currentProduct;

    /**
     * Compact items, which is how ItemAdapter builds them, jump straight to their final width and
     * never post hideTask.
     */
    private boolean                 compact     = false;

    public FittingItem(RenderContext renderContext, int id, float screenX, float screenY, boolean compact)
    {
        super(renderContext, id, screenX, screenY, 80, 95, 0, 0);

        this.clothLoader = new ClothImageLoader(this, renderContext);

        this.compact = compact;

        // Each text buffer is keyed by the item id.
        brandSprite = OffscreenBuffer.create(getRenderContext(), "_TB_BRAND_" + id, 22, Paint.Align.LEFT, false, false, false);
        priceSprite = OffscreenBuffer.create(getRenderContext(), "_TB_PRICE_" + id, 22, Paint.Align.LEFT, false, false, false);
        currencySprite = OffscreenBuffer.create(getRenderContext(), "_TB_CUR_" + id, 18, Paint.Align.LEFT, false, false, false);

        // Slides in from x -200 to its place while fading in, and slides back out the same way
        // after a 100 delay.
        this.setShowAnimation(new AnimationBuilder(renderContext).moveX(-200, screenX).alpha(0, 1).setDuration(250));

        this.setHideAnimation(new AnimationBuilder(renderContext).moveX(screenX, -200).alpha(1, 0).setDuration(250).setDelay(100));

        labelView = new BrandLabelView(this, renderContext);

        addChild(labelView, true);

        // Non-compact items start the label in state 4, the state that is set before each
        // showAnimated call here.
        if (!compact) labelView.setState(4);

        offsetAnimation = new OffsetAnimation(this, renderContext);
        offsetAnimation.setDuration(50);
        offsetAnimation.setTarget(this);

        // Idle look is dark grey at 0.4 opacity. ItemAdapter raises both targets to 0.7 for list
        // entries, and the popup's exit restores these values.
        this.shade = this.targetShade = 0.3f;
        this.opacity = this.targetOpacity = 0.4f;
    }

    @Override
    protected final void onStep(float alpha)
    {
        // The circle centre is 40 below the node's offset, moved by yOffset.
        float y = getOffsetY() + 40 - yOffset;

        getRenderContext().setColor(shade * alpha, shade * alpha, shade * alpha, opacity * alpha);
        // The pill is 80 + slideOffset wide and centred at half its width, so its left edge stays
        // at 0 and it grows right. A slideOffset of 120 gives a 200-wide pill centred at 100, with
        // radius 40 rounding both ends.
        getRenderContext().fillRoundRect((80 + slideOffset) / 2 + 40 - 40, y, 80 + slideOffset, 80, 40);
        getRenderContext().setColor(0, 0, 0, 0.1f * alpha);
        // Faint dark disc behind the cloth image.
        getRenderContext().fillCircle(40, y, 40);

        if (clothSprite != null)
        {
            getRenderContext().setColor(alpha, alpha, alpha, alpha);
            clothSprite.drawScaled(40, y, clothScale);
        }

        getRenderContext().setColor(0.8f * alpha, 0.8f * alpha, 0.8f * alpha, alpha);
        // Light ring of radius 42 and thickness 3 frames the circle.
        getRenderContext().drawRing(40, y, 42, 3);
    }

    /**
     * The full path runs when p is null or is a different object from the current product. The
     * same non-null product only re-shows the label, and only for non-compact items with FT_PRD_NO
     * > 0.
     */
    public final void updateProduct(Product p, boolean showLabel)
    {
        if (p == null || p != this.currentProduct)
        {
            // Drops any collapse still pending for the previous product so it can't shrink the new
            // one.
            getRenderContext().cancelTask(this.hideTask);

            long delay = 0;

            this.currentProduct = p;

            if (this.currentProduct != null)
            {
                // Products with FT_PRD_NO <= 0 load their image from the app's external
                // cloth_items folder and get no labels and a collapsed width.
                if (p.FT_PRD_NO <= 0)
                {
                    String url = context.getContext().getExternalFilesDir(null).getAbsolutePath() + "/cloth_items";
                    clothLoader.loadImage(1,
                                     url + File.separator + p.BR_PRD_NUKD_IMG.SRC,
                                     false,
                                     null,
                                     p.BR_PRD_NUKD_IMG.WIDTH,
                                     p.BR_PRD_NUKD_IMG.HEIGHT,
                                     0);
                    this.labelWidth = 0;
                    this.expandedWidth = 0;
                    if (!compact) this.labelView.hideAnimated(100, 0);
                    hasLabels = false;
                }
                else
                {
                    String cachePath = ImageCacheUtil.getCachePath(p.BR_PRD_NUKD_IMG.SRC);
                    // Products with a positive FT_PRD_NO load from the SRC location, with a cache
                    // path from ImageCacheUtil.
                    clothLoader.loadImage(2,
                                     p.BR_PRD_NUKD_IMG.SRC,
                                     true,
                                     cachePath,
                                     p.BR_PRD_NUKD_IMG.WIDTH,
                                     p.BR_PRD_NUKD_IMG.HEIGHT,
                                     0);

                    if (showLabel)
                    {
                        // The label reveal and the slide are delayed by 300 only when the item is
                        // in state 4 with no animation running; otherwise they start at once.
                        delay = (getState() == 4 && !isAnimating()) ? 300 : 0;

                        brandSprite.setText(p.BRAND_NAME);
                        priceSprite.setText(PriceFormatter.format(p.BR_PRD_CURRENCY, p.BR_PRD_PRICE, false));
                        currencySprite.setText(p.BR_PRD_CURRENCY);

                        // For example, brand 90 wide and price 60 plus currency 20 give max(90,
                        // 80) + 10 + 40 = 140.
                        this.labelWidth = Math.max(brandSprite.getWidth(),
                                                   priceSprite.getWidth() + currencySprite.getWidth()) + 10 + 40;
                        this.expandedWidth = this.labelWidth;
                        this.hasLabels = true;

                        if (compact)
                        {
                            labelView.setState(0);
                        }
                        else
                        {
                            labelView.setState(4);
                            labelView.setAlphaImmediate(0);
                            labelView.showAnimated(100, delay);
                            // The labels collapse again 4 seconds later through hideTask.
                            getRenderContext().postDelayed(hideTask, 4000L);
                        }
                    }
                    else
                    {
                        this.expandedWidth = 0;
                        labelView.hideAnimated(100, 0);
                    }
                }

                this.clothLoader.update();
                this.show();
            }
            else if (!compact)
            {
                // A null product on a non-compact item requests a type-0 load with no source,
                // collapses the label and plays the exit animation.
                this.clothLoader.loadImage(0, null, false, null, 0, 0, 0);
                this.expandedWidth = 0;
                this.labelView.hideAnimated(50, 0);
                this.playExitAnimation();
            }

            // Compact items jump straight to the final width. Other items restart the offset
            // animation so that it samples the current slideOffset as its new start.
            if (compact)
            {
                this.slideOffset = this.targetSlideOffset = this.expandedWidth;
            }
            else
            {
                if (this.offsetAnimation.isRunning())
                {
                    this.offsetAnimation.cancel();
                }

                // Collapse slides over 100 and expansion over 50, both after the label delay.
                if (expandedWidth == 0)
                {
                    playAnimation(this.offsetAnimation, 100L, delay);
                }
                else if (showLabel)
                {
                    playAnimation(this.offsetAnimation, 50L, delay);
                }
            }
        }
        else
        {
            // same product again: show the labels for a while
            if (!compact && p.FT_PRD_NO > 0)
            {
                this.labelView.showAnimated(100, 0);
                // The width is recomputed only while all three buffers exist. After destroy they
                // are null, and the earlier labelWidth is reused.
                if (brandSprite != null && priceSprite != null && currencySprite != null)
                {
                    this.hasLabels = true;
                    this.labelWidth = Math.max(brandSprite.getWidth(),
                                               priceSprite.getWidth() + currencySprite.getWidth()) + 10 + 40;
                }
                this.expandedWidth = this.labelWidth;
                playAnimation(this.offsetAnimation, 50L, 0L);
                getRenderContext().cancelTask(this.hideTask);
                getRenderContext().postDelayed(this.hideTask, 4000L);
            }
        }
    }

    /**
     * Cancels any pending collapse and running slide. true snaps the pill to the bare circle with
     * the label in state 4; false fades the label and slides the pill closed over 100.
     */
    public final void setShown(boolean shown)
    {
        getRenderContext().cancelTask(this.hideTask);

        this.expandedWidth = 0;

        if (this.offsetAnimation.isRunning())
            this.offsetAnimation.cancel();

        if (shown)
        {
            this.slideOffset = this.targetSlideOffset = 0;
            labelView.setState(4);
        }
        else
        {
            this.labelView.hideAnimated(100, 0);
            playAnimation(this.offsetAnimation, 100, 0);
        }
    }

    @Override
    public final void destroy()
    {
        // Cancels hideTask so it can't touch a destroyed item. The buffers are released and
        // nulled, so a second destroy skips them.
        super.destroy();
        getRenderContext().cancelTask(this.hideTask);

        if (brandSprite != null)
        {
            brandSprite.release();
            brandSprite = null;
        }

        if (priceSprite != null)
        {
            priceSprite.release();
            priceSprite = null;
        }

        if (currencySprite != null)
        {
            currencySprite.release();
            currencySprite = null;
        }
    }

    /**
     * Sets both the current and target values so that update doesn't ease the pill back.
     */
    public final void setSlideOffset(float slideOffset)
    {
        this.slideOffset = slideOffset;
        this.targetSlideOffset = slideOffset;
    }

    public final void hide()
    {
        this.setShown(false);
    }

    /**
     * Expects a product to be set. For a positive FT_PRD_NO it fades the label in from 0 and
     * slides the pill to labelWidth over 50.
     */
    public final void expand()
    {
        if (currentProduct.FT_PRD_NO > 0)
        {
            this.expandedWidth = labelWidth;
            this.labelView.setState(4);
            this.labelView.setAlphaImmediate(0);
            this.labelView.showAnimated(100, 0);
            playAnimation(this.offsetAnimation, 50, 0);
        }
    }

    /**
     * Shows the label at full opacity at once without any slide. The enter animation pairs this
     * with setSlideOffset.
     */
    public final void showLabel()
    {
        if (currentProduct.FT_PRD_NO > 0)
        {
            this.expandedWidth = labelWidth;
            this.labelView.setState(0);
            this.labelView.setAlphaImmediate(1);
        }
    }

    public final float getSlideOffset()
    {
        return this.slideOffset;
    }

    public final Product getProduct()
    {
        return this.currentProduct;
    }

    @Override
    public final void update()
    {
        super.update();

        // Moves a third of the remaining gap each update and snaps once within 0.0005. Going from
        // 0 to 120 passes 40, 66.7 and 84.4.
        if (slideOffset != targetSlideOffset)
        {
            slideOffset += (targetSlideOffset - slideOffset) / 3;
            if (Math.abs(slideOffset - targetSlideOffset) < 0.0005f)
            {
                slideOffset = targetSlideOffset;
            }
        }

        if (yOffset != targetYOffset)
        {
            yOffset += (targetYOffset - yOffset) / 3;
            if (Math.abs(yOffset - targetYOffset) < 0.0005f)
            {
                yOffset = targetYOffset;
            }
        }

        // Shade and opacity have no snap and only approach their targets.
        this.shade += (targetShade - shade) / 3;
        this.opacity += (targetOpacity - opacity) / 3;

        // The node width follows the pill, so its bounds cover the expanded labels.
        this.setWidth(slideOffset + 80);

        // The label sits right of the circle at x 80 and moves with yOffset like the circle.
        labelView.setLocation(80, getOffsetY() - yOffset);
    }
}
