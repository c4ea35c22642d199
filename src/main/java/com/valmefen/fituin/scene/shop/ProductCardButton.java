/*
 * A product card in the shop list that turns about its Y axis between two sides and draws the
 * owner's main image, a background and up to two detail sprites. Each update() pulls sprites from
 * the owner ProductItemView as they become available and starts a 150 ms ShopMoveAnimation for
 * cards on screen. It then eases the drawn angle, scale and alphas toward their targets by a third
 * per frame. A long press marks the owner as previewing and hands the sprites to its listener, and
 * the next up or cancel touch ends the preview through onConfirm. Face culling in onStep decides
 * which side shows during the flip.
 */
package com.valmefen.fituin.scene.shop;

import android.content.Context;
import android.opengl.GLES20;
import android.os.Vibrator;
import android.view.MotionEvent;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.sprite.Sprite;
import com.valmefen.mcgraphics.view.CgButton;

final class ProductCardButton extends CgButton {
    /**
     * Y rotation in degrees, applied through setRotationYImmediate at the end of every update().
     * 180 is the resting angle after a flip or an immediate select.
     */
    private float currentAngle;
    private float currentScale;
    private ShopMoveAnimation scaleAnimation;
    private Sprite image;
    /**
     * Set in update() so that the main image spans the card width plus one unit.
     */
    private float imageScale;
    private ShopMoveAnimation[] alphaAnimations;
    private ProductItemView owner;
    /**
     * Side, 0 or 1. onStep turns it into the plus-or-minus-one horizontal mirror sign.
     */
    private int selectedIndex;
    private Sprite[] sprites;
    /**
     * Per-sprite fade, eased toward targetAlphas and multiplied into both colour and alpha when
     * drawing.
     */
    private float[] spriteAlphas;
    private float[] spriteScales;
    private float targetScale;
    private float[] targetAlphas;
    private float targetAngle;
    /**
     * getElapsedTime() value when the current flip began. update() divides the time since then by
     * 350.
     */
    private long flipStartTime;
    private boolean rotating;


    /**
     * scaleAnimation animates the main image scale and alphaAnimations[i] the alpha of sprites[i].
     * Every per-sprite array has exactly two slots.
     */
    public ProductCardButton(ProductItemView view, RenderContext renderContext, int index) {
        super(renderContext, 1);
        this.selectedIndex = 0;
        this.currentAngle = 0.0f;
        this.targetAngle = 0.0f;
        this.rotating = false;
        this.sprites = new Sprite[2];
        this.spriteScales = new float[2];
        this.spriteAlphas = new float[2];
        this.targetAlphas = new float[2];
        this.alphaAnimations = new ShopMoveAnimation[2];
        this.owner = view;
        this.scaleAnimation = new ShopMoveAnimation(view, renderContext, 0, 0);
        this.alphaAnimations[0] = new ShopMoveAnimation(view, renderContext, 1, 0);
        this.alphaAnimations[1] = new ShopMoveAnimation(view, renderContext, 1, 1);
        this.setLongPressEnabled(true);
    }

    private void setSprite(int index, Sprite sprite) {
        this.sprites[index] = sprite;
        // Fits the sprite inside the card at 80% in layout mode 1 and 55% otherwise. For example,
        // a 300 by 400 card and a 200 by 200 sprite give min(1.5, 2) = 1.5, so 1.2 or 0.825.
        if (this.owner.getLayoutMode() == 1) {
            this.spriteScales[index] = 0.8f * Math.min(this.getWidth() / this.sprites[index].getWidth(), this.getHeight() / this.sprites[index].getHeight());
        } else {
            this.spriteScales[index] = 0.55f * Math.min(this.getWidth() / this.sprites[index].getWidth(), this.getHeight() / this.sprites[index].getHeight());
        }
        // Off-screen cards show the sprite at once, visible ones fade it in.
        float top = this.getScreenY() - this.getHeight() / 2.0f;
        // getScreenY is taken as the card centre. The card counts as off-screen when its bottom is
        // above 0 or its top is below the design height.
        if (this.getHeight() + top < 0.0f || top > this.getRenderContext().getDesignHeight()) {
            this.targetAlphas[index] = (this.spriteAlphas[index] = 1.0f);
        } else {
            // The animation feeds its progress into setTargetAlpha for this index over 150 ms, and
            // update() eases spriteAlphas after it.
            this.playAnimation(this.alphaAnimations[index], 150L, 0L);
        }
        // A preview that is already open receives, one at a time, the sprites that arrive after
        // the long press.
        if (this.owner.previewing && this.owner.listener != null) {
            this.owner.listener.onSpriteReady(this.owner.product, sprite, index);
        }
    }

    @Override
    public final int onSelfTouch(final MotionEvent motionEvent) {
        // ACTION_UP or ACTION_CANCEL ends the preview opened in onPress. This runs before
        // the base class sees the event.
        if (this.owner.previewing && (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL)) {
            this.owner.previewing = false;
            if (this.owner.listener != null) {
                this.owner.listener.onConfirm();
            }
        }
        return super.onSelfTouch(motionEvent);
    }

    @Override
    protected final void onStep(final float alpha) {
        // Darkens the card as it turns edge-on: the factor is 1 at 0 or 180 degrees and 0.5 at 90.
        // At 45 degrees it is 0.5 + 0.5 × 0.5 = 0.75.
        final float shade = alpha * (0.5f + Math.abs(this.currentAngle - 90.0f) / 90.0f * 0.5f);
        float direction;
        if (this.selectedIndex == 1) {
            direction = 1.0f;
        } else {
            direction = -1.0f;
        }
        // The image is drawn with x-scale +direction, while the background and detail sprites use
        // −direction, so the two sets face opposite ways. With front faces culled, only one set
        // shows at a given angle, and turning through 90 degrees swaps them.
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glCullFace(GLES20.GL_FRONT);
        if (this.image != null) {
            // currentScale fades the image in through colour and alpha only; its drawn size stays
            // imageScale.
            final float imageShade = this.currentScale * shade;
            this.getRenderContext().setColor(imageShade, imageShade, imageShade, this.currentScale * alpha);
            this.image.drawScaled(0.0f, 0.0f, this.imageScale * direction, this.imageScale);
        }
        this.getRenderContext().setColor(shade, shade, shade, alpha);
        this.owner.backgroundSprite.drawScaled(0.0f, 0.0f, -direction * this.getWidth(), this.getHeight());
        if (this.sprites[0] != null || this.sprites[1] != null) {
            float offsetX;
            // The two slots share the card: offsets start at width/4 and step by −width/2, so a
            // 300-wide card puts them at 75 and −75. Layout mode 1 starts at 0, which gives 0 and
            // −150.
            if (this.owner.getLayoutMode() == 1) {
                offsetX = 0.0f;
            }
            else {
                offsetX = this.getWidth() / 4.0f;
            }
            for (int i = 0; i < 2; ++i) {
                if (this.sprites[i] != null) {
                    final float spriteShade = this.spriteAlphas[i] * shade;
                    this.getRenderContext().setColor(spriteShade, spriteShade, spriteShade, this.spriteAlphas[i] * alpha);
                    this.sprites[i].drawScaled(offsetX, 0.0f, -direction * this.spriteScales[i], this.spriteScales[i]);
                }
                offsetX -= this.getWidth() / 2.0f;
            }
        }
        else if (this.owner.showPlaceholder) {
            this.owner.drawPlaceholder(0.0f, 0.0f, alpha, direction);
        }
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        // Culling is off from here. The press level, not the alpha parameter, lays a 10% black
        // overlay over the card once it exceeds 0.01.
        if (this.pressLevel > 0.01f) {
            this.getRenderContext().setColor(0.0f, 0.0f, 0.0f, 0.1f * this.pressLevel);
            this.owner.backgroundSprite.drawScaled(0.0f, 0.0f, this.getWidth(), this.getHeight());
        }
    }

    @Override
    public final void setBounds(float x, float y, float w, final float h, final float pivotX, final float pivotY) {
        super.setBounds(x, y, w, h, pivotX, pivotY);
    }

    /**
     * index is 0 or 1, and update() eases spriteAlphas[index] toward this value.
     */
    public final void setTargetAlpha(final float alpha, final int index) {
        this.targetAlphas[index] = alpha;
    }

    /**
     * With immediate set, the angle jumps to 180 with no flip. Otherwise a change of index
     * restarts the 350 ms flip from 0 at this frame's time, and re-selecting the current index
     * does nothing.
     */
    public final void select(final int selectedIndex, final boolean immediate) {
        if (immediate) {
            this.rotating = false;
            this.selectedIndex = selectedIndex;
            // Setting currentAngle as well keeps update() from easing toward 180.
            this.targetAngle = 180.0f;
            this.currentAngle = 180.0f;
        }
        else if (this.selectedIndex != selectedIndex) {
            this.selectedIndex = selectedIndex;
            this.rotating = true;
            // Starting at angle 0 makes update() run the eased curve from 0 up to 180.
            this.flipStartTime = this.getRenderContext().getElapsedTime();
            this.targetAngle = 0.0f;
            this.currentAngle = 0.0f;
        }
    }

    /**
     * Written on each step by scaleAnimation, and update() eases currentScale toward it.
     */
    public final void setTargetScale(final float targetScale) {
        this.targetScale = targetScale;
    }

    public final void reset() {
        // Nulling the image and sprites makes the next update() take them from the owner again and
        // rerun the on-screen check for each one.
        this.image = null;
        this.imageScale = 1.0f;
        this.sprites[0] = (this.sprites[1] = null);
        this.spriteScales[0] = (this.spriteScales[0] = 1.0f);
        this.currentScale = (this.targetScale = 0.0f);
        this.targetAlphas[1] = 0.0f;
        this.spriteAlphas[1] = 0.0f;
        this.targetAlphas[0] = 0.0f;
        this.spriteAlphas[0] = 0.0f;
        this.scaleAnimation.stop();
        this.alphaAnimations[0].stop();
        this.alphaAnimations[1].stop();
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    @Override
    protected final void onLongPress() {
        final Vibrator vibrator = (Vibrator)this.context.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(5L);
        // Set before the listener check, so that the next up or cancel in onSelfTouch clears it
        // even when there is no listener.
        this.owner.previewing = true;
        if (this.owner.listener != null) {
            this.owner.startPreview();
            // The last argument gives the screen half that holds the card centre: 0 for the left
            // half and 1 for the right.
            this.owner.listener.onSpritesReady(this.owner.product, this.sprites, this.getScreenX() < this.getRenderContext().getDesignWidth() / 2 ? 0 : 1);
        }
    }

    @Override
    public final void update() {
        super.update();
        // The main sprite is taken only once, so a later owner sprite shows only after reset().
        if (this.image == null && this.owner.getMainSprite() != null) {
            this.image = this.owner.getMainSprite();
            // For example, a 299-wide card and a 600-wide image give (299 + 1) / 600 = 0.5.
            this.imageScale = (this.getWidth() + 1.0f) / this.image.getWidth();
            final float top = this.getScreenY() - this.getHeight() / 2.0f;
            if (this.getHeight() + top < 0.0f || top > this.getRenderContext().getDesignHeight()) {
                // Off-screen cards get full scale at once, and visible ones run the 150 ms scale
                // animation instead.
                this.currentScale = (this.targetScale = 1.0f);
            }
            else {
                this.playAnimation(this.scaleAnimation, 150L, 0L);
            }
        }
        // Each detail slot loads on its own, so one may appear before the other.
        if (this.sprites[0] == null && this.owner.getDetailSprite(0) != null) {
            this.setSprite(0, this.owner.getDetailSprite(0));
        }
        if (this.sprites[1] == null && this.owner.getDetailSprite(1) != null) {
            this.setSprite(1, this.owner.getDetailSprite(1));
        }
        if (this.rotating) {
            // Eased flip over 350 ms.
            float progress = (this.getRenderContext().getElapsedTime() - this.flipStartTime) / 350.0f;
            // After 350 ms the flip ends and the angle stays at 180.
            if (progress > 1.0f) {
                this.rotating = false;
                progress = 1.0f;
            }
            // Double sine easing: progress 0.5 gives sin(sin(π/4) × π/2) = sin(1.11) ≈ 0.896, or
            // about 161 degrees, and progress 1 gives 180.
            this.targetAngle = (float)Math.sin(Math.sin(Math.PI * progress / 2.0) * Math.PI / 2.0) * 180.0f;
        }
        if (this.currentAngle != this.targetAngle) {
            final float delta = angleDelta(this.currentAngle, this.targetAngle);
            if (delta < 5.0E-4f) {
                this.currentAngle = this.targetAngle;
            }
            else {
                // Moves a third of the remaining angleDelta on each frame.
                this.currentAngle += delta / 3.0f;
            }
        }
        if (this.currentScale != this.targetScale) {
            // Closes a third of the gap per frame: from 0 toward 1 the scale goes 0.333, 0.556,
            // 0.704, then snaps once it is within 0.0005.
            this.currentScale += (this.targetScale - this.currentScale) / 3.0f;
            if (Math.abs(this.currentScale - this.targetScale) < 5.0E-4f) {
                this.currentScale = this.targetScale;
            }
        }
        for (int i = 0; i < 2; ++i) {
            if (this.spriteAlphas[i] != this.targetAlphas[i]) {
                this.spriteAlphas[i] += (this.targetAlphas[i] - this.spriteAlphas[i]) / 3.0f;
                if (Math.abs(this.spriteAlphas[i] - this.targetAlphas[i]) < 5.0E-4f) {
                    this.spriteAlphas[i] = this.targetAlphas[i];
                }
            }
        }
        // Applied after the easing, so the angle computed for this frame is the one rendered.
        this.setRotationYImmediate(this.currentAngle);
    }
}
