/*
 * A pulse on a scene node. As t goes from 0 to 1, alpha rises to 0.7 at the midpoint and falls
 * back to 0, while the node grows by 2 percent. When the pulse ends, the scene's onBounceEnd
 * receives the node that finished.
 */
package com.valmefen.fituin.scene.profile;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.animation.Animation;
import com.valmefen.mcgraphics.view.SpriteNode;

final class ProfileBounceAnimation extends Animation {
    private ProfileScene scene;

    public ProfileBounceAnimation(ProfileScene scene, RenderContext renderContext) {
        super(renderContext);
        this.scene = scene;
    }

    @Override
    protected final void onUpdate(SpriteNode target, float t) {
        // Alpha follows 0.7 times sin(pi*t): t 0.5 gives 0.7, and t 0 or 1 gives 0.
        float alpha = 0.7F * (float) Math.sin(t * Math.PI);
        getTarget().setAlpha(alpha, false);
        // Scale rises linearly from 1.0 at t 0 to 1.02 at t 1.
        getTarget().setScaleImmediate(1.0F + 0.02F * t);
    }

    @Override
    protected final void onEnd() {
        super.onEnd();
        this.scene.onBounceEnd(getTarget());
    }
}
