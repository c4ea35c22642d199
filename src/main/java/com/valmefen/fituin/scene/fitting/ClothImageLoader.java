/*
 * Receives the product image loaded for a FittingItem, releases the item's previous cloth sprite,
 * and installs the new one with the circle shader and a scale that fits it into the item's circle.
 */
package com.valmefen.fituin.scene.fitting;

import com.valmefen.fituin.image.ProductSpriteSet;
import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.shader.ShaderManager;
import com.valmefen.mcgraphics.sprite.Sprite;

final class ClothImageLoader extends ProductSpriteSet
{
    private FittingItem owner;

    public ClothImageLoader(FittingItem owner, RenderContext renderContext)
    {
        super(renderContext);
        this.owner = owner;
    }

    @Override
    public final void onSpriteLoaded(Sprite sprite)
    {
        // The old sprite is released before it is replaced. A null sprite leaves the item with no
        // cloth image and keeps the old clothScale.
        if (owner.clothSprite != null) owner.clothSprite.release();
        owner.clothSprite = sprite;

        if (owner.clothSprite != null)
        {
            owner.clothSprite.setProgram(ShaderManager.ProgramType.SpriteCircle);
            // Sizes the longer side of the image against 80, the diameter of the item's circle.
            owner.clothScale = 80 / Math.max(owner.clothSprite.getWidth(), owner.clothSprite.getHeight());
        }
    }
}
