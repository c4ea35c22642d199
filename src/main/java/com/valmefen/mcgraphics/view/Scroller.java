package com.valmefen.mcgraphics.view;

import android.os.Bundle;

import com.valmefen.mcgraphics.RenderContext;

/**
 * One-axis scroll offset for lists, positive when scrolled toward the end. The target offset
 * follows drags and flings; the current offset eases a third of the way to it each step. Past
 * either end a drag moves at half speed and a release springs back.
 */
public class Scroller {
    private static final String KEY_OFFSET = "Scroller_OFFSET";

    private final RenderContext context;
    private float viewportHeight;
    private float contentHeight;
    private float target, current, previous;
    private float velocity;
    private boolean flinging;
    private long lastTime;

    public Scroller(RenderContext context) {
        this.context = context;
    }

    public void setViewportHeight(float height) {
        viewportHeight = height;
    }

    public void setContentHeight(float height) {
        contentHeight = height;
    }

    private float maxOffset() {
        return Math.max(0f, contentHeight - viewportHeight);
    }

    public float getTargetOffset() {
        return target;
    }

    public float getCurrentOffset() {
        return current;
    }

    public float getScrollOffset() {
        return current;
    }

    /**
     * Moves by a finger delta; a finger moving down (positive) reveals earlier content.
     */
    public void scrollBy(float delta) {
        flinging = false;
        if (target < 0 || target > maxOffset())
            delta *= 0.5f;
        target -= delta;
        current = target;
    }

    /**
     * Starts a fling from a finger velocity in px/s.
     */
    public void fling(float fingerVelocity) {
        velocity = -fingerVelocity;
        flinging = true;
        lastTime = context.getElapsedTime();
    }

    /**
     * Lets go: an offset past either end settles back inside.
     */
    public void release() {
        flinging = false;
        velocity = 0;
        target = Math.max(0f, Math.min(target, maxOffset()));
    }

    public void stop() {
        flinging = false;
        velocity = 0;
        target = current;
    }

    public void scrollTo(float offset) {
        stop();
        target = current = previous = offset;
    }

    public void reset() {
        scrollTo(0);
    }

    /**
     * Advances the fling and the easing; call once per update before layout.
     */
    public void step() {
        if (flinging) {
            final long now = context.getElapsedTime();
            final float dt = Math.min(50, now - lastTime) / 1000f;
            lastTime = now;
            target += velocity * dt;
            // Friction takes about a third of the speed every 100 ms.
            velocity -= velocity * Math.min(1f, 4f * dt);
            if (target < 0 || target > maxOffset() || Math.abs(velocity) < 20f)
                release();
        }
        previous = current;
        if (current != target) {
            current += (target - current) / 3f;
            if (Math.abs(current - target) < 0.5f)
                current = target;
        }
    }

    /**
     * Offset change of the last step relative to 50 px, clamped to -1..1.
     */
    public float getVelocity() {
        return Math.max(-1f, Math.min(1f, (current - previous) / 50f));
    }

    public void saveState(Bundle bundle) {
        bundle.putFloat(KEY_OFFSET, target);
    }

    public void restoreState(Bundle bundle) {
        scrollTo(bundle.getFloat(KEY_OFFSET));
    }
}
