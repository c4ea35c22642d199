/*
 * Plays a full-screen, modal intro animation over the fitting room scene and then hands control
 * back to it. create builds the popup and shows it. onShowEnd sizes it to the render surface,
 * stamps startTime and schedules hide plus scene.onIntroFinished for 2700 ms later. onStep runs a
 * timeline from startTime: a still logo for 500 ms, then a 1500 ms wave with a sweeping shine that
 * emits sparks into the particles list, then a settled logo while the remaining sparks expire.
 * When the hide slide ends, onHideEnd moves the first child, if there is one, into the scene as a
 * CategoryTabView and destroys this view.
 */
package com.valmefen.fituin.scene.fitting;

import android.view.MotionEvent;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.valmefen.fituin.AppConfig;
import com.valmefen.fituin.scene.profile.CircleSprite;
import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.animation.AnimationBuilder;
import com.valmefen.mcgraphics.animation.Tween;
import com.valmefen.mcgraphics.sprite.Sprite;
import com.valmefen.mcgraphics.view.PopupScene;
import com.valmefen.mcgraphics.view.SpriteNode;

import java.util.ArrayList;

public class IntroView extends PopupScene {
    /**
     * Holds both logo textures; onStep draws it twice per wave frame, switching with setFlipped
     * and clearFlipped between the two passes.
     */
    private WaveMeshSprite logoAnimator;
    /**
     * Stays at Java's default 0 until onShowEnd sets it; every phase of the onStep timeline is
     * measured from it.
     */
    private long startTime;
    FittingRoomScene scene;
    /**
     * Live sparks. onStep appends to it while the shine is visible, and drawParticles removes each
     * spark once it is older than 500 ms.
     */
    private ArrayList<Fleck> particles;
    private Sprite titleSprite;
    private Sprite logoSprite = null;
    private float alpha;
    /**
     * Incremented only during the wave phase; it drives the every-fifth-frame spark emission.
     */
    private int frameCounter;

    // Sparks fall under gravity and fade out during the last fifth of their 500 ms life.
    private void drawParticles(float baseAlpha) {
        long time = this.getRenderContext().getElapsedTime();
        Fleck flake;
        long elapsed;
        float ratio;
        float alpha;
        float fallY;
        float moveY;
        float x;
        float y;
        // Iterating from the end lets remove(i) drop an expired spark without skipping the element
        // after it.
        for (int i = this.particles.size() - 1; i >= 0; --i) {
            flake = this.particles.get(i);
            elapsed = time - flake.startTime;
            if (elapsed > 500L) {
                this.particles.remove(i);
            } else {
                // ratio is seconds since emission, so speedX, speedY and gravity act as pixels per
                // second; life is the 0..1 fraction of the 500 ms lifespan.
                ratio = elapsed / 1000.0F;
                float life = elapsed / 500.0F;
                if (life > 0.8F) {
                    // This fades linearly over the last 20% of life. For example, life 0.9 gives
                    // alpha 0.5 * baseAlpha.
                    alpha = (1.0F - life) / 0.2F * baseAlpha;
                } else {
                    alpha = baseAlpha;
                }

                // y accelerates with 10 * gravity and starts with velocity speedY, which is negative,
                // so sparks rise first and then fall. For example, gravity 100 and speedY -300 at 0.5
                // s give 125 - 150, so the spark is 25 above its start.
                fallY = 10.0F * flake.gravity * ratio * ratio / 2.0F;
                moveY = flake.speedY * ratio;
                x = ratio * flake.speedX + flake.startX;
                y = flake.startY + fallY + moveY;
                // Every channel is scaled by the same alpha, so the spark dims evenly as it fades.
                this.getRenderContext().setColor(alpha, alpha, alpha, alpha);
                this.getRenderContext().fillCircle(x, y, 3.5F);
            }
        }

    }

    /**
     * Private, so instances come from create, which also shows the popup.
     */
    private IntroView(RenderContext renderContext, FittingRoomScene scene) {
        super(renderContext);
        this.alpha = 1.0F;
        this.frameCounter = 0;
        this.particles = new ArrayList<>();
        this.scene = scene;
        Sprite logo1;
        Sprite logo2;
        // The region flag picks which asset pair to load; logo1 and logo2 become the wave sprite's
        // two textures.
        if (AppConfig.isChinaRegion) {
            logo1 = CircleSprite.create(this.getRenderContext(), "intro/cn_intro_logo02.png", false, null);
            logo2 = CircleSprite.create(this.getRenderContext(), "intro/cn_intro_logo01.png", false, null);
        } else {
            logo1 = CircleSprite.create(this.getRenderContext(), "intro/intro_logo02.png", false, null);
            logo2 = CircleSprite.create(this.getRenderContext(), "intro/intro_logo01.png", false, null);
        }
        // Only the image data of the two loaded sprites is passed on; the sprites themselves are
        // held only in locals.
        this.logoAnimator = new WaveMeshSprite(renderContext, logo1.getImageData(), logo2.getImageData());
        this.titleSprite = CircleSprite.create(this.getRenderContext(), "intro/intro_logo_text.png", false, null);
        this.setBackgroundColor(1.0F, 0.827451F, 0.22352941F, 1.0F);
        this.setShowAnimation(new Tween(this.getRenderContext(), 1.0F, 1.0F));
    }

    /**
     * Builds the intro and passes it straight to showPopupAnimated, so the returned instance is
     * already being shown.
     */
    public static IntroView create(RenderContext ctx, FittingRoomScene scene) {
        IntroView intro = new IntroView(ctx, scene);
        ctx.showPopupAnimated(intro, 0.0F, true);
        return intro;
    }

    @Override
    protected final void onStep(float alpha) {
        float centerX = this.getWidth() / 2.0F;
        float logoW = this.logoAnimator.getWidth();
        float logoH = this.logoAnimator.getHeight();
        // The logo centre sits at 35% of the view height, and the title is drawn 100 px below it;
        // for example, height 1000 gives cy 350 and title y 450.
        float cy = 0.35F * this.getHeight();
        this.getRenderContext().setColor(alpha, alpha, alpha, alpha);
        this.titleSprite.draw(centerX - this.titleSprite.getWidth() / 2.0F, 100.0F + cy);
        // The timeline counts from startTime, which onShowEnd sets, not from construction.
        long elapsed = this.getRenderContext().getElapsedTime() - this.startTime;
        float spread;
        long introElapsed;
        float f;
        // Three phases: a still flipped logo before 500 ms, the wave from 500 to 2000 ms, and a
        // settled logo after that.
        if (elapsed < 500L) {
            this.logoAnimator.bend(0.0F, 0.8F);
            this.logoAnimator.setFlipped();
            this.getRenderContext().setColor(alpha, alpha, alpha, alpha);
            this.logoAnimator.draw(centerX - logoW / 2.0F, cy - logoH / 2.0F);
        } else {
            introElapsed = elapsed - 500L;
            if (introElapsed < 1500L) {
                // f runs from 0 to 1 across the 1500 ms wave; for example, introElapsed 750 gives
                // f 0.5.
                f = (float) (introElapsed % 1500L) / 1500.0F;
                // The bend eases in as 1.5 * (1 - cos(f * PI / 2)), which is 0 at f 0, about 0.44
                // at f 0.5 and 1.5 at f 1; the second argument grows from 0.7 to 1.025.
                this.logoAnimator.bend((float) (1.5D * (1.0D - Math.cos(f * Math.PI / 2.0D))), 0.7F + 0.325F * f);
                this.logoAnimator.clearFlipped();
                this.getRenderContext().setColor(alpha, alpha, alpha, alpha);
                this.logoAnimator.draw(centerX - logoW / 2.0F, cy - logoH / 2.0F);
                float overlayAlpha;
                // The first-texture overlay fades out over the last 30% of the wave. For example,
                // f 0.85 gives overlayAlpha = 0.5 * alpha.
                if (f > 0.7F) {
                    overlayAlpha = (1.0F - f) * alpha / 0.3F;
                } else {
                    overlayAlpha = alpha;
                }

                this.logoAnimator.setFlipped();
                this.getRenderContext().setColor(overlayAlpha, overlayAlpha, overlayAlpha, overlayAlpha);
                this.logoAnimator.draw(centerX - logoW / 2.0F, cy - logoH / 2.0F);
                float lx = logoW / 2.0F + centerX;
                float rx = centerX - logoW / 2.0F;
                // lx is the logo's right edge and rx its left, so the shine travels right to left.
                // The eased f reaches 1.4, which carries it past the left edge. For example,
                // centre 500 and logo width 400 give lx 700 and rx 300; at f 0.5 the eased value
                // is about 0.41, so shineX is about 541.
                f = (float) (1.0D - Math.cos(f * Math.PI / 2.0D)) * 1.4F;
                float shineX = 5.0F + (lx + f * (rx - lx));
                float ly = cy - logoH / 2.0F;
                // The shine and new sparks appear only while shineX is right of rx - 10. With the
                // example numbers, that holds until the eased value reaches about 1.04, which is f
                // of about 0.83, so the last part of the wave has no shine.
                if (shineX > rx - 10.0F) {
                    this.getRenderContext().setColor(alpha, alpha, alpha, alpha);
                    float by = cy - logoH / 2.0F;
                    // spread swings between 5 and 40 as the absolute cosine repeats every 180 ms.
                    // It is passed with opposite signs to the two mirrored draws of sprite 118.
                    spread = (float) Math.abs(35.0D * Math.cos(this.getRenderContext().getElapsedTime() % 180L / 180.0F * Math.PI)) + 5.0F;
                    this.getRenderContext().getTextureBank().getSprite(118).drawTransformed(shineX, by, 1.0F, -1.0F, -spread);
                    this.getRenderContext().getTextureBank().getSprite(118).drawTransformed(shineX, by, 1.0F, 1.0F, spread);
                    // Emit a spark every fifth frame, plus occasional random extras
                    if (this.frameCounter % 5 == 0 || (int) (Math.random() * 20.0D) == 0) {
                        Fleck fleck = new Fleck();
                        fleck.startX = shineX + 10.0F * (float) Math.random();
                        fleck.startY = 5.0F * (float) Math.random() + ly;
                        // Each spark starts within 10 px right of the shine and up to 5 px below
                        // the logo top. It has gravity 100..150, rightward speed 50..100, and an
                        // initial upward speed of 300..400 (negative y).
                        fleck.gravity = 100.0F + 50.0F * (float) Math.random();
                        fleck.speedX = 50.0F + 50.0F * (float) Math.random();
                        fleck.speedY = -300.0F - 100.0F * (float) Math.random();
                        fleck.startTime = this.getRenderContext().getElapsedTime();
                        this.particles.add(fleck);
                    }
                }

                ++this.frameCounter;
                this.drawParticles(alpha);
            } else {
                // After 2000 ms the logo holds its final bend, no sparks are added, and those
                // already emitted finish their 500 ms life.
                this.logoAnimator.bend(2.0F, 0.8F);
                this.logoAnimator.clearFlipped();
                this.getRenderContext().setColor(alpha, alpha, alpha, alpha);
                this.logoAnimator.draw(centerX - this.logoAnimator.getWidth() / 2.0F, cy - this.logoAnimator.getHeight() / 2.0F);
                this.drawParticles(alpha);
            }
        }

    }

    @Override
    public final boolean isModal() {
        return true;
    }

    @Override
    public final void onHideEnd() {
        // The first child, when present, is handed to the scene as a tab bar and pinned 120 px
        // above the scene's bottom edge.
        CategoryTabView tabs = (CategoryTabView) this.getChild(0);
        if (tabs != null) {
            this.removeChildDetaching(tabs, false);
            this.scene.addChild(tabs, true);
            tabs.setLocation(0.0F, this.scene.getHeight() - 120.0F);
        }

        // Removal and destroy run only while this view is still attached; super.onHideEnd runs
        // afterwards in either case.
        if (this.getParent() != null) {
            this.getParent().removeChild(this);
            this.destroy();
        }

        super.onHideEnd();
    }

    @Override
    public final void destroy() {
        super.destroy();
        if (this.logoAnimator != null) {
            this.logoAnimator.release();
            this.logoAnimator = null;
        }

        if (this.titleSprite != null) {
            this.titleSprite.release();
            this.titleSprite = null;
        }

    }

    @Override
    public final int dispatchTouchEvent(MotionEvent event) {
        return 1;
    }

    @Override
    public final void onShowEnd() {
        // The view is stretched to the whole render surface before the timeline starts.
        this.setRect(0.0F, 0.0F, this.getRenderContext().getWidth(), this.getRenderContext().getHeight());
        this.startTime = this.getRenderContext().getElapsedTime();
        AnimationBuilder anim = new AnimationBuilder(this.getRenderContext());
        // The hide animation slides the view to 100 px below its own height over 400 ms.
        anim.moveTo(0.0F, this.getHeight() + 100.0F);
        anim.setDuration(400L);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        this.setHideAnimation(anim);
        // The wave ends 2000 ms after startTime, so the settled logo shows for 700 ms before hide
        // starts the slide and the scene is told the intro is finished.
        this.getRenderContext().postDelayed(new Runnable() {
            @Override
            public final void run() {
                hide();
                scene.onIntroFinished();
            }
        }, 2700L);
    }

    @Override
    public final void onLayout() {
        super.onLayout();
        SpriteNode child = this.getChild(0);
        if (child != null && child instanceof CategoryTabView) {
            CategoryTabView tabs = (CategoryTabView) this.getChild(0);
            float by = this.getContentHeight();
            // The tab bar moves only when content is taller than the view; it is lifted by the
            // overflow plus 120, so content 1100 and height 1000 give y -220.
            if (by > this.getHeight()) {
                tabs.setLocation(0.0F, -120.0F - (this.getContentHeight() - this.getHeight()));
            }
        }

    }
}
