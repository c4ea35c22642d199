/*
 * Draws short-lived effects over a parent node: a temporary copy of an item view, or a full-size
 * tinted overlay, that is animated and then removed, plus sprite particles moving under constant
 * acceleration. playAnimation picks the effect by code and may spawn particles into the shared
 * list. render draws the children first, then the live particles, and drops expired ones. update
 * keeps this node's position and scale in step with the parent. addChild retains and
 * removeChildDetaching releases the texture of any image view that carries image data.
 */
package com.valmefen.fituin.scene.fitting;

import android.view.MotionEvent;
import android.view.animation.Interpolator;

import com.valmefen.fituin.sound.EffectSounds;
import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.animation.AnimationBuilder;
import com.valmefen.mcgraphics.animation.AnimationListener;
import com.valmefen.mcgraphics.animation.Tween;
import com.valmefen.mcgraphics.sprite.SpriteBatch;
import com.valmefen.mcgraphics.view.CgImageView;
import com.valmefen.mcgraphics.view.SpriteNode;

import java.util.ArrayList;

public final class FittingEffectView extends SpriteNode {
	private SpriteNode parentView;
	/**
	 * Live particles; filled by spawnParticle and pruned by render once each one's duration has
	 * passed.
	 */
	private ArrayList<Particle> particles = new ArrayList<Particle>();
	private SpriteBatch spriteFactory;

	/**
	 * Copies the parent's bounds and anchor once; afterwards update follows only its position and
	 * scale, not its size.
	 */
	public FittingEffectView(RenderContext context, SpriteNode parent) {
		super(context);

		parentView = parent;
		setBounds(parent.getX(), parent.getY(), parent.getWidth(), parent.getHeight(), parent.getAnchorX(),
			parent.getAnchorY());

		spriteFactory = context.getTextureBank();
	}

	private void spawnParticle(float x, float y, float w, float h, float dir, float angle) {
		// Half the item's diagonal. Example: w=60, h=80 gives a diagonal of 100, so dist=50 and
		// the start point sits 25 units from (x, y) along the angle.
		float dist = (float)(Math.sqrt(w * w + h * h) * 0.5);

		float rad = (float)Math.toRadians(angle);
		float cos = (float)Math.cos(rad);
		float sin = (float)Math.sin(rad);

		// Worked for angle 70: cos≈0.342, sin≈0.940, so velX≈171 and velY≈-1879. The start point
		// is lifted by h/3 on top of the angular offset.
		Particle item = new Particle();
		item.startTime = getRenderContext().getElapsedTime();
		item.duration = 600;
		item.posX = x + (float)(dist * 0.5 * cos);
		item.posY = y + (float)(dist * 0.5 * sin) - h / 3;
		item.velX = 500 * cos;
		item.velY = -2000 * sin;
		item.accelX = -100 * dir;
		item.accelY = -5000;
		item.sprite = spriteFactory.createSprite(85);

		particles.add(item);
	}

	@Override
	public int dispatchTouchEvent(MotionEvent event) {
		// Returns 0 for every touch event without examining it.
		return 0;
	}

	/**
	 * Codes 1, 2, 4 and 5 animate the temporary view and remove it when the animation ends. Code 3
	 * makes it cover this node's whole area instead of copying the item, and fades it out as reset
	 * does.
	 */
	public void playAnimation(final CgImageView itemView, int animCode, float endX, float endY, float endScale,
		float gravity) {
		float startX = itemView.getX();
		float startY = itemView.getY();
		float startScale = itemView.getScale();

		final CgImageView temp;
		// Codes 1, 2, 4 and 5 copy the item's image, position, scale and rotation. Code 3 builds a
		// plain tinted rectangle the size of this node. Any code outside 1 to 5 adds temp with no
		// animation, so nothing removes it.
		if (animCode == 3) {
			temp = new CgImageView(getRenderContext(), 0, 0, getWidth(), getHeight());
			temp.setBackgroundColor(1, 1, 0.8f, 1);
		} else {
			temp = new CgImageView(getRenderContext(), itemView.getImageData());
			temp.setLocation(startX, startY);
			temp.setScaleImmediate(startScale);
			temp.setRotationZImmediate(itemView.getRotationZ());
		}

		// The addChild override below retains temp's texture, if it has one, here.
		addChild(temp, true);

		switch (animCode) {
		case 1: {
			itemView.setState(4);
			itemView.showAnimated(50, 50);

			AnimationBuilder builder = new AnimationBuilder(getRenderContext());
			builder.setTarget(temp);
			builder.scale(startScale * 0.9f, startScale * 1.3f).alpha(0.3f, 0).setDuration(300);
			builder.setInterpolator(new Interpolator() {
				@Override
				public float getInterpolation(float t) {
					// Ease-out curve: sin(t·π/2) rises quickly at first and reaches exactly 1 at
					// t=1.
					return (float)(Math.sin(t * Math.PI / 2));
				}
			});
			builder.setListener(new AnimationListener() {
				@Override
				public void onAnimationStart() {
					EffectSounds.playEffect(0);
				}

				@Override
				public void onAnimationEnd() {
					removeChild(temp);
				}
			});

			temp.startAnimation(builder);
			break;
		}

		case 2: {
			itemView.setState(4);
			itemView.showAnimated(1, 490);

			AnimationBuilder anim1 = new AnimationBuilder(getRenderContext());
			anim1.setTarget(temp);
			// gravity must be nonzero, because 2/gravity is used as a vertical offset. For
			// example, gravity 0.5 lifts the path by 4 units.
			anim1.move(endX - 60, temp.getX(), endY, temp.getY() - 2 / gravity);
			anim1.scale(startScale * endScale, startScale * 1.1f).alpha(0.3f, 1).setDuration(500);
			anim1.setInterpolator(new Interpolator() {
				@Override
				public float getInterpolation(float t) {
					// The curve is tripled and clamped, so it reaches 1 when cos(t·π/2)=2/3, at
					// t≈0.535. The move therefore finishes in about the first 268 of the 500 and
					// then holds.
					float temp = (1 - (float)Math.cos(t * Math.PI / 2)) * 3;
					if (temp > 1) {
						temp = 1f;
					}
					return temp;
				}
			});

			AnimationBuilder anim2 = new AnimationBuilder(getRenderContext());
			anim2.setTarget(temp);
			anim2.scale(startScale * 1.1f, startScale).alpha(1, 0).setDuration(50);
			// The stages play as anim1, then anim2, then anim3. Only anim3's listener removes
			// temp, so the copy stays until the third stage ends.
			anim1.then(anim2);

			temp.startAnimation(anim1);

			AnimationBuilder anim3 = new AnimationBuilder(getRenderContext());
			anim3.setTarget(temp);
			anim3.move(temp.getX(), temp.getX(), temp.getY() - 2 / gravity, temp.getY());
			anim3.scale(startScale * 0.9f, startScale * 1.4f).alpha(0.3f, 0).setDuration(500);
			anim3.setInterpolator(new Interpolator() {
				@Override
				public float getInterpolation(float t) {
					return (float)(Math.sin(t * Math.PI / 2));
				}
			});
			anim2.then(anim3);

			anim3.setListener(new AnimationListener() {
				@Override
				public void onAnimationStart() {
					EffectSounds.playEffect(1);
				}

				@Override
				public void onAnimationEnd() {
					removeChild(temp);
				}
			});
			break;
		}

		case 3: {
			Tween fade = new Tween(getRenderContext(), 1, 0);
			fade.setListener(new AnimationListener() {
				@Override
				public void onAnimationStart() {
				}

				@Override
				public void onAnimationEnd() {
					removeChild(temp);
				}
			});
			temp.playAnimation(fade, 500, 0);
			break;
		}

		case 4: {
			itemView.setState(4);
			itemView.showAnimated(50, 50);

			AnimationBuilder builder = new AnimationBuilder(getRenderContext());
			builder.setTarget(temp);
			builder.scale(startScale * 0.9f, startScale * 1.3f).alpha(0.3f, 0).setDuration(300);
			builder.setInterpolator(new Interpolator() {
				@Override
				public float getInterpolation(float t) {
					return (float)(Math.sin(t * Math.PI / 2));
				}
			});
			builder.setListener(new AnimationListener() {
				@Override
				public void onAnimationStart() {
					EffectSounds.playEffect(3);
				}

				@Override
				public void onAnimationEnd() {
					removeChild(temp);
				}
			});

			temp.startAnimation(builder);

			// The particles start from the item view's position but use the copy's size.
			float x = itemView.getX();
			float y = itemView.getY();
			float w = temp.getWidth();
			float h = temp.getHeight();

			// Two pairs of particles mirrored about 90°: dir -1 at 70° and 50°, dir 1 at 110° and
			// 130°.
			spawnParticle(x, y, w, h, -1, 70);
			spawnParticle(x, y, w, h, -1, 50);
			spawnParticle(x, y, w, h, 1, 110);
			spawnParticle(x, y, w, h, 1, 130);

			break;
		}

		case 5: {
			itemView.setState(4);

			final AnimationBuilder startAnim = new AnimationBuilder(getRenderContext());
			startAnim.setTarget(temp);
			// The first stage interpolates temp's position and scale between the end values and
			// its current ones. endAnim then runs the fading burst.
			startAnim.move(endX, temp.getX(), endY, temp.getY()).scale(endScale, startScale).setDuration(300);
			temp.startAnimation(startAnim);

			AnimationBuilder endAnim = new AnimationBuilder(getRenderContext());
			endAnim.setTarget(temp);
			endAnim.scale(startScale * 0.9f, startScale * 1.4f).alpha(0.3f, 0).setDuration(500);
			endAnim.setInterpolator(new Interpolator() {
				@Override
				public float getInterpolation(float t) {
					return (float)(Math.sin(t * Math.PI / 2));
				}
			});

			startAnim.then(endAnim);

			endAnim.setListener(new AnimationListener() {
				@Override
				public void onAnimationStart() {
					EffectSounds.playEffect(1);
					// The item's state is set back to 0 when the burst stage starts, after being
					// set to 4 on entry.
					itemView.setState(0);
				}

				@Override
				public void onAnimationEnd() {
					removeChild(temp);
				}
			});
			break;
		}
		}
	}

	@Override
	public void addChild(SpriteNode child, boolean bindManager) {
		// The retain here is balanced by the release in removeChildDetaching. Only image views
		// with non-null image data take part.
		super.addChild(child, bindManager);
		if (child instanceof CgImageView && ((CgImageView)child).getImageData() != null) {
			((CgImageView)child).getImageData().getTexture().retain();
		}
	}

	@Override
	public boolean removeChildDetaching(SpriteNode child, boolean freeMemory) {
		if (child instanceof CgImageView && ((CgImageView)child).getImageData() != null) {
			((CgImageView)child).getImageData().getTexture().release();
		}
		return super.removeChildDetaching(child, freeMemory);
	}

	@Override
	public void render(float alpha) {
		super.render(alpha);

		int length = particles.size();
		// Walks backwards so that remove(i) shifts only entries that have already been visited.
		for (int i = length - 1; i >= 0; i--) {
			Particle p = particles.get(i);
			long t = getRenderContext().getElapsedTime() - p.startTime;
			if (t > p.duration) {
				particles.remove(i);
				continue;
			}

			// fade out during the last 250 ms
			float a = 0.7f * alpha;
			int d = 250;
			if (t + d > p.duration) {
				// Linear fade to 0. Example: at t=500 with duration 600, a = 100·alpha/250·0.7 =
				// 0.28·alpha.
				a = (p.duration - t) * alpha / d * 0.7f;
			}

			float s = t / 1000f;
			// Since accelX = -100·dir, this term adds 50·dir·s². A dir of -1 therefore curves the
			// particle toward smaller x over time.
			float x = p.posX + p.velX * s - (0.5f * p.accelX * s * s);
			// With accelY=-5000 this adds 2500·s², which opposes the negative velY. For the 70°
			// particle, y reverses at s≈1879/5000≈0.376 s, well inside the 600 ms life.
			float y = p.posY + p.velY * s - (s * (0.5f * p.accelY * s));

			// The same faded value goes into all four colour channels, so the sprite dims as it
			// fades.
			getRenderContext().setColor(a, a, a, a);

			p.sprite.drawScaled(x, y, 0.5f);
		}
	}

	public void reset() {
		// A plain SpriteNode rather than an image view, so addChild retains no texture for it.
		final SpriteNode temp = new SpriteNode(getRenderContext(), 0, 0, getWidth(), getHeight());
		temp.setBackgroundColor(1, 1, 0.8f, 1);
		addChild(temp, true);

		EffectSounds.playEffect(4);

		Tween anim = new Tween(getRenderContext(), 1, 0);
		anim.setListener(new AnimationListener() {
			@Override
			public void onAnimationStart() {
			}

			@Override
			public void onAnimationEnd() {
				removeChild(temp);
			}
		});

		temp.playAnimation(anim, 500, 0);
	}

	@Override
	public void update() {
		// Runs before the base update, so this node takes the parent's current position and scale
		// in every frame.
		setLocation(parentView.getX(), parentView.getY());
		setScaleImmediate(parentView.getScale());

		super.update();
	}
}
