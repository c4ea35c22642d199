/*
 * A popup scene over a dimmed background that lists the given sprites in reverse order as compact
 * FittingItems, under a header node sized from the focused item's screen y. playEnterAnimation
 * finds the list item that holds the same product object as focusedItem, brings it from the
 * focused item's spot to its slot, expands its labels and staggers the other items in.
 * playExitAnimation reverses this and dismisses the popup after the last scheduled delay. Clicking
 * an item with a positive FT_PRD_NO opens its landing URL and logs an event. The focused item
 * stays invisible until dismiss restores it.
 */
package com.valmefen.fituin.scene.fitting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.valmefen.fituin.AppConfig;
import com.valmefen.fituin.bean.Product;
import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.animation.AnimationBuilder;
import com.valmefen.mcgraphics.view.PopupScene;
import com.valmefen.mcgraphics.view.SpriteClickListener;
import com.valmefen.mcgraphics.view.SpriteNode;

import com.analytics.tracking.EventTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TrackLayerEditView extends PopupScene implements SpriteClickListener
{
    private SpriteNode     frame;

    /**
     * Holds the constructor's sprites in reverse order; ItemAdapter casts each one to
     * FittingSprite.
     */
    ArrayList<SpriteNode> items = new ArrayList<SpriteNode>();

    /**
     * Item in the outer scene that the popup animates from and back to; it is hidden while the
     * popup shows.
     */
    FittingItem            focusedItem;

    private ItemAdapter          adapter;

    private ItemListView         listView;

    private BackgroundButton     background;

    /**
     * Once set, later exit calls and item clicks are ignored.
     */
    private boolean        exiting;

    /**
     * Counter for the ids of items that ItemAdapter creates.
     */
    static int                   nextItemId = 0;

    public TrackLayerEditView(final RenderContext renderContext, FittingItem focusedItem, final ArrayList<SpriteNode> items)
    {
        super(renderContext, 0, 0, renderContext.getDesignWidth(), renderContext.getDesignHeight());

        for (int i = items.size() - 1; i >= 0; --i)
            this.items.add(items.get(i));

        this.focusedItem = focusedItem;
        this.focusedItem.setAlphaImmediate(0);

        this.background = new BackgroundButton(this, renderContext);
        addChild(this.background, true);

        // The background fades in to half-transparent black over 150.
        this.background.setState(4);
        this.background.setBackgroundColor(0, 0, 0, 0.5f);
        this.background.showAnimated(150, 0);

        this.frame = new SpriteNode(renderContext, 0, 0, 1, focusedItem.getScreenY());

        this.listView = new ItemListView(this, renderContext, 0, 20, 0, this.getWidth(), this.getHeight());
        this.adapter = new ItemAdapter(this);
        this.listView.setAdapter(this.adapter);
        this.listView.addHeaderView(this.frame);
        addChild(this.listView, true);

        nextItemId = 0;
    }

    @Override
    public final void playExitAnimation()
    {
        if (!exiting)
        {
            int size = listView.getChildCount();
            // the last child is only scanned when it is an item
            if (size > 0 && listView.getChild(size - 1) instanceof FittingItem) size++;

            FittingItem target = null;
            int targetIndex = -1;
            FittingItem fittingItem;

            // Scans children 0 to size - 2 for the one holding the focused item's product object.
            // Five children with an item last give size 6, so all five are scanned.
            for (int i = 0; i < size - 1; i++)
            {
                fittingItem = (FittingItem)listView.getChild(i);
                if (fittingItem.getProduct() == focusedItem.getProduct())
                {
                    target = fittingItem;
                    targetIndex = i;
                    break;
                }
            }

            long maxMoveDelay = 0;

            // The target moves only when its y differs from the focused item's screen y.
            if (target != null && Math.abs(focusedItem.getScreenY() - target.getY()) > 0)
            {
                // The target jumps to the focused item's y with yOffset 0, and the animation grows
                // targetYOffset to the distance between the two positions.
                ItemMoveAnimation a = new ItemMoveAnimation(this, getRenderContext(), 0, target.getY() - focusedItem.getScreenY());
                target.yOffset = target.targetYOffset = 0;
                // 100 plus 0.5 per unit of distance, so items 400 apart give 300.
                maxMoveDelay = (long)(100 + 500 * Math.abs(focusedItem.getScreenY() - target.getY()) / 1000);
                target.setY(focusedItem.getScreenY(), true);

                // maxMoveDelay serves as the duration here, with a fixed 200 start delay.
                target.playAnimation(a, maxMoveDelay, 200);
            }

            long delay = 0;

            // Items after the target leave first, from the far end inward, then those before it
            // from the nearest outward. Each slides to x -500 and fades over 300, starting 50
            // after the previous one. With no target, targetIndex is -1 and this loop covers every
            // scanned item.
            for (int i = size - 2; i >= targetIndex + 1; i--)
            {
                fittingItem = (FittingItem)listView.getChild(i);

                fittingItem.playAnimation(new AnimationBuilder(getRenderContext()).moveX(fittingItem.getX(), -500).alpha(1, 0),
                                   300,
                                   delay);

                delay += 50;
            }

            for (int i = targetIndex - 1; i >= 0; i--)
            {
                fittingItem = (FittingItem)listView.getChild(i);

                fittingItem.playAnimation(new AnimationBuilder(getRenderContext()).moveX(fittingItem.getX(), -500).alpha(1, 0),
                                   300,
                                   delay);

                delay += 50;
            }

            // Fires at the larger of the move duration and the stagger total. It collapses the
            // target and restores its idle shade, or, with no target, fades the focused item back
            // in over 150.
            if (target != null)
            {
                final FittingItem finalTarget = target;
                getRenderContext().postDelayed(new Runnable()
                                                 {
                                                     public final void run()
                                                     {
                                                         finalTarget.hide();
                                                         finalTarget.targetShade = 0.3f;
                                                         finalTarget.targetOpacity = 0.4f;
                                                     }
                                                 },
                                         Math.max(maxMoveDelay, Math.max(maxMoveDelay, Math.max(delay, 0))));
            }
            else
            {
                getRenderContext().postDelayed(new Runnable()
                {
                    @Override
                    public final void run()
                    {
                        focusedItem.setState(4);
                        focusedItem.showAnimated(150, 0);
                    }
                }, Math.max(maxMoveDelay, Math.max(maxMoveDelay, Math.max(delay, 0))));
            }

            // Dismiss waits 300 longer so the last slide can finish; a stagger total of 150 and a
            // move of 300 give 600.
            getRenderContext().postDelayed(new Runnable()
                                             {
                                                 public final void run()
                                                 {
                                                     dismiss();
                                                 }
                                             },
                                     Math.max(maxMoveDelay, 300 + Math.max(maxMoveDelay, Math.max(delay, 0))));

            this.exiting = true;
            // The background fades out over 250 alongside the items.
            this.background.hideAnimated(250, 0);
        }
    }

    @Override
    public final void onClick(SpriteNode sprite)
    {
        // Ignored during exit, and for items whose product is missing or has FT_PRD_NO <= 0.
        if (!exiting && sprite instanceof FittingItem)
        {
            final Product p = ((FittingItem)sprite).getProduct();

            if (p != null && p.FT_PRD_NO > 0)
            {
                // The landing page is opened on the UI thread through the render context's
                // Activity.
                getRenderContext().runOnUiThread(new Runnable()
                                                 {
                                                     public final void run()
                                                     {
                                                         Intent i = new Intent(Intent.ACTION_VIEW);
                                                         i.setData(Uri.parse(p.BR_PRD_LANDING));
                                                         ((Activity)getRenderContext().getContext()).startActivity(i);

                                                         // The China region logs through EventTracker with
                                                         // the string form of the product id; other regions
                                                         // use trackEvent with the long form.
                                                         if (AppConfig.isChinaRegion)
                                                         {
                                                             Map<String, String> eventParams = new HashMap<String, String>();
                                                             eventParams.put("Type", "TryOn");
                                                             eventParams.put("Product", Product.getCheckMyClothes(p.FT_PRD_NO));

                                                             EventTracker.onEvent(getContext(), "Landing", eventParams);
                                                         }
                                                         else
                                                         {
                                                             trackEvent("Landing",
                                                                        "Type",
                                                                        "TryOn",
                                                                        Product.getCheckMyClothesLong(p.FT_PRD_NO));
                                                         }
                                                     }
                                                 });
            }
        }
    }

    @Override
    public final void dismiss()
    {
        super.dismiss();
        // Restores the focused item that the constructor hid.
        focusedItem.setAlphaImmediate(1);
    }

    @Override
    public final void playEnterAnimation()
    {
        // Updates the list first so that the scan below sees its current children.
        listView.update();

        // An extension over 100 counts as already expanded, so the target copies it instead of
        // animating.
        float focusedOffset = focusedItem.getSlideOffset();

        int size = listView.getChildCount();

        // the last child is only scanned when it is an item
        if (size > 0 && listView.getChild(size - 1) instanceof FittingItem) size++;

        FittingItem target = null;
        int targetIndex = -1;
        FittingItem fittingItem;
        AnimationBuilder a;

        for (int i = 0; i < size - 1; i++)
        {
            fittingItem = (FittingItem)listView.getChild(i);
            if (fittingItem.getProduct() == focusedItem.getProduct())
            {
                target = fittingItem;
                targetIndex = i;
                // Resets the target to a bare circle before it is moved or expanded.
                target.setShown(true);
                break;
            }
        }

        long maxDelay = 0;
        if (target != null)
        {
            final FittingItem finalTarget = target;
            // Index 0 needs no move, only its label shown or expanded.
            if (targetIndex == 0)
            {
                if (focusedOffset > 100)
                {
                    target.setSlideOffset(focusedOffset);
                    target.showLabel();
                }
                else
                {
                    target.expand();
                }
            }
            else
            {
                // Reverse of the exit: the node sits at the focused y while yOffset starts at the
                // distance and eases to 0. The duration is 100 plus 0.7 per unit, so items 400
                // apart give 380.
                ItemMoveAnimation a2 = new ItemMoveAnimation(this,
                                                             getRenderContext(),
                                                             target.getY() - focusedItem.getScreenY(),
                                                             0);
                target.targetYOffset = target.yOffset = target.getY() - focusedItem.getScreenY();
                maxDelay = (long)(100 + 700 * Math.abs(focusedItem.getScreenY() - target.getY()) / 1000);
                target.setY(focusedItem.getScreenY(), true);

                // maxDelay is the duration here, with no start delay.
                target.playAnimation(a2, maxDelay, 0);

                if (focusedOffset > 100)
                {
                    target.setSlideOffset(focusedOffset);
                    target.showLabel();
                }
                else
                {
                    // Expands 50 before the move ends. maxDelay is at least 100 here, so the wait
                    // is at least 50.
                    getRenderContext().postDelayed(new Runnable()
                                                     {
                                                         public final void run()
                                                         {
                                                             finalTarget.expand();
                                                         }
                                                     },
                                             maxDelay - 50);
                }
            }
        }

        // Items after the target start from y - 95 and those before it from y + 95, each from x
        // -200 and fading in over 150. They begin 50 apart once the target's move ends. With no
        // target, this loop covers every scanned item.
        for (int i = targetIndex + 1; i < size - 1; i++)
        {
            fittingItem = (FittingItem)listView.getChild(i);
            a = new AnimationBuilder(getRenderContext()).move(-200,
                                                              fittingItem.getX(),
                                                              fittingItem.getY() - 95,
                                                              fittingItem.getY()).alpha(0, 1);
            fittingItem.setAlphaImmediate(0);
            fittingItem.playAnimation(a, 150, maxDelay);
            maxDelay += 50;
        }

        for (int i = targetIndex - 1; i >= 0; i--)
        {
            fittingItem = (FittingItem)listView.getChild(i);
            a = new AnimationBuilder(getRenderContext()).move(-200,
                                                              fittingItem.getX(),
                                                              fittingItem.getY() + 95,
                                                              fittingItem.getY()).alpha(0, 1);
            fittingItem.setAlphaImmediate(0);
            fittingItem.playAnimation(a, 150, maxDelay);
            maxDelay += 50;
        }
    }
}
