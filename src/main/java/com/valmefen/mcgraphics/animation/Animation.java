package com.valmefen.mcgraphics.animation;

import android.view.animation.Interpolator;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.view.SpriteNode;

/**
 * A timed change driven by the renderer's clock. The node that runs it calls step() once per update; after the
 * delay the start hook runs, then every frame onUpdate receives the interpolated progress (1 to 0 when reversed),
 * and at the end finish() runs the end hook. cancel() drops it silently, stop() ends it now with the end hook.
 */
public class Animation {
	private final RenderContext context;
	private SpriteNode target;
	private long duration = 300L;
	private long delay;
	private long startTime;
	private boolean loop;
	private boolean running;
	private boolean begun;
	private boolean reversed;
	private Interpolator interpolator;
	private AnimationListener listener;

	public Animation(RenderContext context) {
		this.context = context;
	}

	public Animation setTarget(SpriteNode target) {
		this.target = target;
		return this;
	}

	public SpriteNode getTarget() {
		return target;
	}

	public Animation setDuration(long duration) {
		this.duration = duration;
		return this;
	}

	public Animation setDelay(long delay) {
		this.delay = delay;
		return this;
	}

	public Animation setLoop(boolean loop) {
		this.loop = loop;
		return this;
	}

	public Animation setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
		return this;
	}

	public Animation setListener(AnimationListener listener) {
		this.listener = listener;
		return this;
	}

	public void start() {
		startTime = context.getElapsedTime();
		running = true;
		begun = false;
	}

	public boolean isRunning() {
		return running;
	}

	public boolean isReversed() {
		return reversed;
	}

	/** Runs the other way from here: progress already made is mirrored. */
	public void reverse() {
		reversed = !reversed;
		long now = context.getElapsedTime();
		long begin = startTime + delay;
		if (running && now > begin) {
			startTime = now - delay - (duration - Math.min(now - begin, duration));
		}
	}

	/** Back to forward direction before a replay. */
	public void reset() {
		reversed = false;
	}

	/** Drops the animation without end callbacks, so it can be played again at once. */
	public void cancel() {
		running = false;
		if (target != null) {
			target.removeRunningAnimation(this);
		}
	}

	/** Ends the animation now, with the end callbacks. */
	public void stop() {
		if (running) {
			if (target != null) {
				target.removeRunningAnimation(this);
			}
			finish();
		}
	}

	/** The completion routine: the end hook, then the listener. */
	public void finish() {
		running = false;
		onEnd();
		if (listener != null) {
			listener.onAnimationEnd();
		}
	}

	/** Advances one frame; true on the frame it finishes, and for an animation that is not running. */
	public boolean step() {
		if (!running) {
			return true;
		}
		long now = context.getElapsedTime();
		long t = now - startTime - delay;
		if (t < 0) {
			return false;
		}
		if (!begun) {
			begun = true;
			onStart();
			if (listener != null) {
				listener.onAnimationStart();
			}
		}
		float p = duration > 0 ? Math.min(1f, (float) t / duration) : 1f;
		if (p >= 1f && loop) {
			startTime = now - delay;
		}
		onUpdate(target, interpolate(reversed ? 1f - p : p));
		if (p >= 1f && !loop && running) {
			finish();
			return true;
		}
		return !running;
	}

	/** The progress curve; the set interpolator, else an ease-in-out. */
	public float interpolate(float t) {
		if (interpolator != null) {
			return interpolator.getInterpolation(t);
		}
		return (float) (0.5 - 0.5 * Math.cos(t * Math.PI));
	}

	protected void onStart() {
	}

	protected void onUpdate(SpriteNode target, float t) {
	}

	protected void onEnd() {
	}
}
