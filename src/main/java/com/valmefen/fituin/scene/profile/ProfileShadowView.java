/*
 * A transparent 206-by-206 node, pivoted at its centre, that draws a translucent blue ring with a
 * radius of half its width. It stays invisible until its alpha is raised.
 */
package com.valmefen.fituin.scene.profile;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.view.SpriteNode;

final class ProfileShadowView extends SpriteNode {
    public ProfileShadowView(ProfileScene scene, RenderContext renderContext, float x, float y, float radius) {
        super(renderContext, x, y, 206, 206, 103, 103);
        setAlphaImmediate(0.0F);
    }

    @Override
    protected final void onStep(float step) {
        // The colour is 60/105/168 premultiplied by step, with alpha at 0.9 times step.
        this.getRenderContext().setColor(60.0F * step / 255.0F, 105.0F * step / 255.0F, 168.0F * step / 255.0F, 0.9F * step);
        this.getRenderContext().drawRing(0.0F, 0.0F, this.getWidth() / 2.0F, 10.0F, 5.0F);
    }
}
