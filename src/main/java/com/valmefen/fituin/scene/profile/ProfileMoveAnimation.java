/*
 * Moves the scene's CircleSprite from a start centre and scale to an end centre and scale. On each
 * update, the scene's photo view is resized to the circle and anchored on its centre. Position
 * follows a sine ease-out of t, while scale stays linear in t. When the move ends, the photo view
 * is removed from render layer 1 and the scene's photo row takes the model body image at
 * imageScale.
 */
package com.valmefen.fituin.scene.profile;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.animation.AnimationBuilder;
import com.valmefen.mcgraphics.view.SpriteNode;

final class ProfileMoveAnimation extends AnimationBuilder {
    private CircleSprite target;
    private float endScale;
    private float endX;
    private float endY;
    private ProfileScene scene;
    private float startScale;
    private float startX;
    private float startY;
    private float imageScale;

    public ProfileMoveAnimation(ProfileScene scene, RenderContext renderContext, CircleSprite target,
            float startX, float endX, float startY, float endY, float startScale, float endScale,
            float imageScale) {
        super(renderContext);

        this.scene = scene;
        this.target = target;
        this.startScale = startScale;
        this.endScale = endScale;
        this.startX = startX;
        this.endX = endX;
        this.startY = startY;
        this.endY = endY;
        this.imageScale = imageScale;
    }

    @Override
    public final float interpolate(float f) {
        // An ease-in curve, 1 - cos(f*pi/2): f 0.5 gives about 0.29, and f 1 gives 1.
        return 1.0F - (float) Math.cos(f * Math.PI / 2.0);
    }

    @Override
    protected final void onUpdate(SpriteNode node, float t) {
        // Clamping stops any overshoot in t from pushing scale or position past the end values.
        if (t > 1.0F) {
            t = 1.0F;
        }

        // Position eases out: at t 0.5 progress is about 0.71, so the circle has covered most of
        // the distance while scale is only halfway.
        float progress = (float) Math.sin(t * Math.PI / 2.0);

        float scale = this.startScale + (this.endScale - this.startScale) * t;
        // Example: with start x 100, end x 300 and t 0.5, the centre x is about 100 + 200 * 0.71 =
        // 241.
        float centerX = this.startX + (this.endX - this.startX) * progress;
        float centerY = this.startY + (this.endY - this.startY) * progress;
        this.target.setCircle(centerX, centerY, scale);

        // The size is read after setCircle, so the photo view matches the circle as just updated.
        float width = this.target.getWidth();
        float height = this.target.getHeight();
        scene.photoView.setWidth(width);
        scene.photoView.setHeight(height);

        scene.photoView.setAnchor(centerX, centerY);
        scene.photoView.invalidate();

        // The base update receives the sine progress rather than the clamped t.
        super.onUpdate(node, progress);
    }

    @Override
    protected final void onEnd() {
        super.onEnd();
        // The photo row takes over the circle from the photo view, which leaves screen layer 1.
        scene.getRenderContext().getLayer(1).removeChild(scene.photoView);
        // imageScale is only consumed here, when the photo row takes over the image.
        scene.photoRow.setImage(scene.modelBody, imageScale);
    }
}
