/*
 * A round profile button that cycles through four frames. Each click advances the frame, wrapping
 * from 3 back to 0. Drawing uses that frame to pick both the button sprite from the scene's sprite
 * sheet and the caption from the scene's label array. setFrame stores any value as given, so
 * callers must keep it between 0 and 3, because drawing indexes with it directly.
 */
package com.valmefen.fituin.scene.profile;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.sprite.Sprite;
import com.valmefen.mcgraphics.view.CgButton;

final class ProfileAnimatedButton extends CgButton {
    private int frame;
    private ProfileScene scene;

    public ProfileAnimatedButton(ProfileScene scene, RenderContext renderContext, int layer, float x, float y, float width,
            float height) {
        super(renderContext, 2, 520, 500, 200, 200, 100, 100);
        this.frame = 0;
        this.scene = scene;
        setPressEffect(true);
    }

    @Override
    protected final void dispatchClick() {
        super.dispatchClick();

        // The increment and modulo keep frame between 0 and 3; from 3, (3 + 1) % 4 gives 0.
        this.frame = (this.frame + 1);
        this.frame = (this.frame % 4);
    }

    @Override
    protected final void drawContent(float x, float y, float alpha) {
        this.getRenderContext().setColor(alpha, alpha, alpha, alpha);
        // The frame selects one of sprites 57 to 60; for example, frame 2 draws sprite 59.
        this.scene.spriteSheet.getSprite(57 + this.frame).draw(x, y);
        float halfAlpha = alpha * 0.5F;
        this.getRenderContext().setColor(halfAlpha, halfAlpha, halfAlpha, alpha);
        // Labels 4 to 7 go with frames 0 to 3. The label is drawn 130 units below the button at
        // half brightness.
        Sprite label = this.scene.labels[(this.frame + 4)];
        getRenderContext().setColor(halfAlpha, halfAlpha, halfAlpha, alpha);
        label.draw(x, 130.0F + y);
    }

    public final void setFrame(int frame) {
        this.frame = frame;
    }

    public final int getFrame() {
        return this.frame;
    }
}
