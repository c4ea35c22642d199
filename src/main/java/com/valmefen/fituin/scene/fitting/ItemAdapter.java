/*
 * Feeds the popup's list. Each position maps to a FittingSprite in the owner's items, whose
 * product is bound into a compact FittingItem that reports clicks to the owner. A recycled
 * FittingItem is reused; any other recycled node is replaced by a new item.
 */
package com.valmefen.fituin.scene.fitting;

import com.valmefen.fituin.bean.Product;
import com.valmefen.mcgraphics.view.SpriteAdapter;
import com.valmefen.mcgraphics.view.SpriteNode;

final class ItemAdapter extends SpriteAdapter
{
    private TrackLayerEditView owner;

    public ItemAdapter(TrackLayerEditView trackLayerEditView)
    {
        owner = trackLayerEditView;
    }

    @Override
    public final SpriteNode bindItem(int pos, SpriteNode recycledView)
    {
        Product p = ((FittingSprite)owner.items.get(pos)).getProduct();
        FittingItem fittingItem = null;

        if (recycledView == null || !(recycledView instanceof FittingItem))
        {
            // Ids are 100 plus a counter that each new popup resets to 0.
            fittingItem = new FittingItem(owner.getRenderContext(), TrackLayerEditView.nextItemId++ + 100, 0, 0, true);
            fittingItem.setClickable(true);
            fittingItem.setClickListener(owner);
        }
        else
        {
            fittingItem = (FittingItem)recycledView;
        }

        fittingItem.updateProduct(p, true);

        // List entries get a lighter, more opaque look than the 0.3 and 0.4 defaults.
        fittingItem.targetShade = 0.7f;
        fittingItem.targetOpacity = 0.7f;

        return fittingItem;
    }

    @Override
    public final int getCount()
    {
        return owner.items.size();
    }

    @Override
    public final Object getItem(int position)
    {
        return owner.items.get(position);
    }

    @Override
    public final long getItemId(int position)
    {
        // The position doubles as the id.
        return position;
    }
}
