/*
 * Draws the owning FittingItem's brand, price and currency text buffers to the right of its
 * circle. It reads them from the item's package-private fields each frame and draws nothing until
 * the item sets hasLabels.
 */
package com.valmefen.fituin.scene.fitting;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.view.SpriteNode;

final class BrandLabelView extends SpriteNode
{
    private FittingItem owner;

    public BrandLabelView(FittingItem owner, RenderContext renderContext)
    {
        super(renderContext);

        this.owner = owner;
    }

    @Override
    protected final void onStep(float alpha)
    {
        if (owner.hasLabels)
        {
            if (owner.brandSprite != null)
            {
                getRenderContext().setColor(0, 0, 0, alpha);
                owner.brandSprite.draw(10 + owner.brandSprite.getWidth() / 2, 22);
            }

            if (owner.priceSprite != null)
            {
                // The price is drawn in dark grey and the currency slightly lighter, each colour
                // channel scaled by alpha like the brand's black.
                getRenderContext().setColor(0.3f * alpha, 0.3f * alpha, 0.3f * alpha, alpha);
                owner.priceSprite.draw(10 + owner.priceSprite.getWidth() / 2, 58);

                if (owner.currencySprite != null)
                {
                    getRenderContext().setColor(0.4f * alpha, 0.4f * alpha, 0.4f * alpha, alpha);
                    // The currency follows the price text: x = 10 + price width + half the
                    // currency width - 4, so a 60-wide price and a 20-wide currency give 76. Its y
                    // of 59 is one below the price.
                    owner.currencySprite.draw(10 + owner.priceSprite.getWidth() + owner.currencySprite.getWidth() / 2 - 4, 59);
                }
            }
        }
    }
}
