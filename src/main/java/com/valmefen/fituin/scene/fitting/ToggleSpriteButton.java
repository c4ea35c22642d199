/*
 * Shows a two-state round button with idle or active artwork that can flip between them in a 300
 * ms rotation. When not animating, state 0 draws the idle tint and sprite and any other value
 * draws the active ones. setState either switches at once or starts the flip by setting animating
 * and stamping pressTime. During the flip, onStep rotates the background sprite and icon through
 * 180 degrees and shows the previous state's look until the eased progress reaches half, then the
 * new state's look. Brightness dips to 70% at that switch.
 */
package com.valmefen.fituin.scene.fitting;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.sprite.Sprite;
import com.valmefen.mcgraphics.view.CgButton;

final class ToggleSpriteButton extends CgButton {
    private ProductListView scene;
    /**
     * True only while a flip is running; onStep clears it once 300 ms have passed.
     */
    private boolean animating = false;
    /**
     * The time the current flip started, in render-context elapsed time.
     */
    private long pressTime;
    private int state = 0;
    private Sprite idleSprite;
    private Sprite activeSprite;

    public ToggleSpriteButton(ProductListView productListView, RenderContext renderContext, int zIndex, Sprite uncheckSprite, Sprite checkSprite) {
        super(renderContext, 1);
        this.scene = productListView;
        this.setBounds(0, 0, 100.0F, 100.0F, 50.0F, 50.0F);
        this.idleSprite = uncheckSprite;
        this.activeSprite = checkSprite;
    }

    @Override
    protected final void onStep(float delta) {
        if (!animating) {
            if (state == 0) {
                this.getRenderContext().setColor(0.8862745F * delta, 0.95686275F * delta, 0.9843137F * delta, delta * 1.0F);
                this.scene.spriteSheet.getSprite(74).draw(0.0F, this.contentOffsetY);
                this.getRenderContext().setColor(0.2F * delta * 1.0F, 0.2F * delta * 1.0F, 0.2F * delta * 1.0F, delta * 0.8F * 1.0F);
                idleSprite.draw(0.0F, this.contentOffsetY);
            } else {
                this.getRenderContext().setColor(delta, 0.37254903F * delta, 0.37254903F * delta, delta);
                this.scene.spriteSheet.getSprite(74).draw(0.0F, this.contentOffsetY);
                this.getRenderContext().setColor(delta * 1.0F, delta * 1.0F, delta * 1.0F, delta * 0.8F);
                activeSprite.draw(0.0F, this.contentOffsetY);
            }
        } else {
            // 300 ms flip; the previous state's look stays visible until the half turn
            float x = (this.getRenderContext().getElapsedTime() - this.pressTime) / 300.0F;
            if (x > 1.0F) {
                animating = false;
                x = 1.0F;
            }
            float angle = 180.0F * x;
            // The angle uses linear progress, while the look switch uses sin-eased progress. Eased
            // progress reaches 0.5 at linear 1/3, so the new look appears after 100 ms at a 60
            // degree angle.
            x = (float) Math.sin(x * Math.PI / 2.0);
            if (x < 0.5F) {
                // scale falls from 1 to 0.7 as eased progress goes from 0 to 0.5; for example,
                // 0.25 gives 0.85.
                float scale = ((1.0F - x / 0.5F) * 0.3F + 0.7F) * delta;
                if (state == 0) {
                    // Only the colour channels take scale; alpha stays at delta, so the dip
                    // darkens the button without fading it.
                    this.getRenderContext().setColor(scale * 1.0F, 0.37254903F * scale, 0.37254903F * scale, delta);
                    this.scene.spriteSheet.getSprite(74).drawRotated(0.0F, this.contentOffsetY, angle);
                    this.getRenderContext().setColor(scale, scale, scale, delta * 0.8F);
                    activeSprite.drawRotated(0.0F, this.contentOffsetY, angle);
                } else {
                    this.getRenderContext().setColor(0.8862745F * scale, 0.95686275F * scale, 0.9843137F * scale, delta);
                    this.scene.spriteSheet.getSprite(74).drawRotated(0.0F, this.contentOffsetY, angle);
                    this.getRenderContext().setColor(scale * 0.2F * 1.0F, scale * 0.2F * 1.0F, scale * 1.0F * 0.2F, delta * 0.8F * 1.0F);
                    idleSprite.drawRotated(0.0F, this.contentOffsetY, angle);
                }
            } else {
                // In the second half scale climbs back from 0.7 to 1; for example, eased progress
                // 0.75 gives 0.85.
                float scale = ((x - 0.5F) / 0.5F * 0.3F + 0.7F) * delta;
                if (state == 1) {
                    this.getRenderContext().setColor(scale * 1.0F, 0.37254903F * scale, 0.37254903F * scale, delta);
                    this.scene.spriteSheet.getSprite(74).drawRotated(0.0F, this.contentOffsetY, angle);
                    this.getRenderContext().setColor(scale, scale, scale, delta * 0.8F);
                    activeSprite.drawRotated(0.0F, this.contentOffsetY, angle);
                } else {
                    this.getRenderContext().setColor(0.8862745F * scale, 0.95686275F * scale, 0.9843137F * scale, delta);
                    this.scene.spriteSheet.getSprite(74).drawRotated(0.0F, this.contentOffsetY, angle);
                    this.getRenderContext().setColor(scale * 0.2F * 1.0F, scale * 0.2F * 1.0F, scale * 1.0F * 0.2F, delta * 0.8F * 1.0F);
                    idleSprite.drawRotated(0.0F, this.contentOffsetY, angle);
                }
            }
        }
    }

    /**
     * When the second argument is true, the state is applied at once and any running flip stops.
     * When it is false, a call with the current state does nothing, and any other state starts a
     * flip from the current time.
     */
    public final void setState(int state, boolean animating) {
        if (animating) {
            this.animating = false;
            this.state = state;
        } else {
            if (this.state == state) {
                return;
            }
            this.state = state;
            this.animating = true;
            this.pressTime = this.getRenderContext().getElapsedTime();
        }
    }

}
