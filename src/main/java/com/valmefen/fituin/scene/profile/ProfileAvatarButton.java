/*
 * A round avatar button for the profile scene. Drawing fills a grey circle of radius 100 and puts
 * label 3 from the scene 130 units beneath it at half brightness. It then draws an icon and, once
 * setImage has supplied one, the chosen image scaled on top. A child image view with center-crop
 * scaling is sized to the button, and its y position is updated on every draw.
 */
package com.valmefen.fituin.scene.profile;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.sprite.Sprite;
import com.valmefen.mcgraphics.view.CgButton;
import com.valmefen.mcgraphics.view.CgImageView;

final class ProfileAvatarButton extends CgButton {
    private CgImageView imageView;
    private Sprite image = null;
    private float imageScale = 1.0F;

    private ProfileScene scene;

    public ProfileAvatarButton(ProfileScene scene, RenderContext renderContext, int layer, float x, float y, float width,
            float height) {
        super(renderContext, 1, 200, 500, 200, 200, 100, 100);
        this.scene = scene;
        setPressEffect(true);

        this.imageView = new CgImageView(renderContext, 0, 0, getWidth(), getHeight());
        this.imageView.setScaleType(CgImageView.ScaleType.CENTER_CROP);
        this.addChild(this.imageView, true);
    }

    @Override
    protected final void drawContent(float x, float y, float alpha) {
        // The colour is grey 201/255 premultiplied by alpha; at alpha 1 this gives about 0.79.
        float grey = 201.0F * alpha / 255.0F;
        getRenderContext().setColor(grey, grey, grey, alpha);
        getRenderContext().fillCircle(x, y, 100.0F);
        Sprite label = this.scene.labels[3];
        float halfAlpha = alpha * 0.5F;
        getRenderContext().setColor(halfAlpha, halfAlpha, halfAlpha, alpha);
        label.draw(x, 130.0F + y);
        getRenderContext().setColor(alpha, alpha, alpha, alpha);
        icon.draw(x, y);
        // This keeps the child image view vertically in line with the position drawContent
        // receives on each frame.
        this.imageView.setY(y, true);

        // Until setImage runs, image is null, so only the circle, label and icon appear.
        if (this.image != null) {
            this.image.drawScaled(x, y, this.imageScale);
        }
    }

    /**
     * Passing null removes the image again; the scale is applied through drawScaled on each later
     * draw.
     */
    public final void setImage(Sprite image, float scale) {
        this.image = image;
        this.imageScale = scale;
    }
}
