/*
 * Each setter records a track's end values and marks it in a bit mask. onStart fills in the start
 * values of "to" tracks from the target, onUpdate blends every track linearly by the eased
 * progress and writes only the marked ones, and finish adds parent removal and chaining after the
 * base end hooks. Progress runs 1 to 0 when reversed, so a track then plays from its end value
 * back to its start.
 */
package com.valmefen.mcgraphics.animation;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.view.SpriteNode;

/**
 * Declarative tracks (alpha, scale, x, y, z; parent coordinates) applied to the target each frame, so one object
 * serves as a show, hide or move animation. A "to" track starts from the target's value when the animation begins.
 */
public class AnimationBuilder extends Animation {
	/**
	 * Indices into from and to, and bit positions in tracks and fromCurrent.
	 */
	private static final int ALPHA = 0, SCALE = 1, X = 2, Y = 3, Z = 4;
	private final float[] from = new float[5];
	private final float[] to = new float[5];
	/**
	 * Bit k set: track k is applied each frame; unmarked properties are never written to the
	 * target.
	 */
	private int tracks;
	/**
	 * Bit k set: from[k] is replaced by the target's current value when the animation begins.
	 */
	private int fromCurrent;
	private boolean autoRemove;
	private AnimationBuilder next;

	public AnimationBuilder(RenderContext context) {
		super(context);
	}

	private AnimationBuilder track(int k, float f, float t) {
		from[k] = f;
		to[k] = t;
		tracks |= 1 << k;
		// Clearing the bit lets an explicit start value win over an earlier trackTo on the same
		// property.
		fromCurrent &= ~(1 << k);
		return this;
	}

	private AnimationBuilder trackTo(int k, float t) {
		to[k] = t;
		tracks |= 1 << k;
		fromCurrent |= 1 << k;
		return this;
	}

	public AnimationBuilder alpha(float from, float to) {
		return track(ALPHA, from, to);
	}

	public AnimationBuilder fadeTo(float to) {
		return trackTo(ALPHA, to);
	}

	public AnimationBuilder scale(float from, float to) {
		return track(SCALE, from, to);
	}

	public AnimationBuilder move(float fromX, float toX, float fromY, float toY) {
		track(X, fromX, toX);
		return track(Y, fromY, toY);
	}

	public AnimationBuilder translate3D(float fromX, float toX, float fromY, float toY, float fromZ, float toZ) {
		move(fromX, toX, fromY, toY);
		return track(Z, fromZ, toZ);
	}

	public AnimationBuilder moveX(float from, float to) {
		return track(X, from, to);
	}

	public AnimationBuilder moveY(float from, float to) {
		return track(Y, from, to);
	}

	public AnimationBuilder moveTo(float x, float y) {
		trackTo(X, x);
		return trackTo(Y, y);
	}

	public AnimationBuilder moveTo(float x, float y, float z) {
		moveTo(x, y);
		return trackTo(Z, z);
	}

	/** True removes the target from its parent when the animation ends. */
	public AnimationBuilder setAutoRemove(boolean autoRemove) {
		this.autoRemove = autoRemove;
		return this;
	}

	/** Starts next (on its own target, else on this one's) when this one ends. */
	public void then(AnimationBuilder next) {
		this.next = next;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs once per start(), not per loop pass, so a looping "to" track replays from the value
		// captured at the first start. Example: fadeTo(0) on a sprite at alpha 0.8 gives from 0.8,
		// so at progress 0.5 the alpha is 0.4.
		SpriteNode t = getTarget();
		if (t != null) {
			float[] now = { t.getAlpha(), t.getScale(), t.getX(), t.getY(), t.getZ() };
			for (int k = 0; k < 5; k++) {
				if ((fromCurrent & (1 << k)) != 0) {
					from[k] = now[k];
				}
			}
		}
	}

	@Override
	protected void onUpdate(SpriteNode target, float t) {
		if (target == null) {
			return;
		}
		// All five values are blended even when untracked; only the tracked ones are set below.
		float[] v = new float[5];
		for (int k = 0; k < 5; k++) {
			v[k] = from[k] + (to[k] - from[k]) * t;
		}
		if ((tracks & (1 << ALPHA)) != 0) {
			target.setAlpha(v[ALPHA], true);
		}
		if ((tracks & (1 << SCALE)) != 0) {
			target.setScale(v[SCALE], true);
		}
		if ((tracks & (1 << X)) != 0) {
			target.setX(v[X], true);
		}
		if ((tracks & (1 << Y)) != 0) {
			target.setY(v[Y], true);
		}
		if ((tracks & (1 << Z)) != 0) {
			target.setZ(v[Z], true);
		}
	}

	@Override
	public void finish() {
		// The end hook and listener run first, before removal or chaining.
		super.finish();
		SpriteNode t = getTarget();
		if (autoRemove && t != null && t.getParent() != null) {
			t.getParent().removeChild(t);
		}
		if (next != null) {
			// The chained animation goes to its own target if it has one, else to this one's; with
			// neither, nothing is chained.
			SpriteNode n = next.getTarget() != null ? next.getTarget() : t;
			if (n != null) {
				n.startAnimation(next);
			}
		}
	}
}
