/*
 * A node that draws sprite 63 from the scene's sheet, tinted blue, and starts fully transparent.
 * Position, size and pivot come from the caller.
 */
package com.valmefen.fituin.scene.profile;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.view.SpriteNode;

final class ProfileTileView extends SpriteNode {
    private ProfileScene scene;

    public ProfileTileView(ProfileScene scene, RenderContext renderContext, float x, float y, float width,
            float height, float pivotX, float pivotY) {
        super(renderContext, x, y, width, height, pivotX, pivotY);
        this.scene = scene;
        this.setAlphaImmediate(0.0F);
    }

    @Override
    protected final void onStep(float step) {
        // At step 1 the tint is 60/255, 105/255, 168/255 with alpha 0.9; at step 0 every channel
        // is 0.
        this.getRenderContext().setColor(60.0F * step / 255.0F, 105.0F * step / 255.0F, 168.0F * step / 255.0F,
                0.9F * step);
        this.scene.spriteSheet.getSprite(63).draw(0.0F, 0.0F);
    }
}
