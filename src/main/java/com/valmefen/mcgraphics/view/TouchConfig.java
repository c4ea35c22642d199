/*
 * Gathers touch thresholds: a fixed maximum fling velocity of 10000 and a 300 ms tap timeout, plus
 * Android's system double-tap and long-press timeouts and its density-scaled touch and double-tap
 * slop, read through the render context's Context.
 */
package com.valmefen.mcgraphics.view;

import android.view.ViewConfiguration;

import com.valmefen.mcgraphics.RenderContext;

public final class TouchConfig {
    private static float maxVelocity = 10000.0f;
    public static final long tapTimeout = 300L;
    public static final long doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
    public static final long longPressTimeout = ViewConfiguration.getLongPressTimeout();

    public static float getMaxVelocity() {
        return maxVelocity;
    }
    
    public static float getTouchSlop(final RenderContext context) {
        return ViewConfiguration.get(context.getContext()).getScaledTouchSlop();
    }

    public static float getDoubleTapSlop(final RenderContext context) {
        return ViewConfiguration.get(context.getContext()).getScaledDoubleTapSlop();
    }
}
