/*
 * Simulates one scroll axis as a point with a position and a velocity. Callers set the bounds and
 * start values with setMin, setMax and setState, then call step with later times until isSettled
 * reports rest. Inside [min, max] the point slows by friction; outside it, a damped spring pulls
 * it back.
 */
package com.valmefen.mcgraphics.view;

final class AxisScroller {

    private float position;
    private float velocity;
    private float max;
    private float min;
    private long lastTime;
    private float extraDamping;
    private float stiffness;
    private float criticalDamping;

    AxisScroller(final ScaleController controller) {
        this.lastTime = 0L;
        this.reset();
    }

    public final void reset() {
        this.position = 0.0f;
        this.velocity = 0.0f;
        this.max = Float.MAX_VALUE;
        this.min = -3.4028235E38f;
        this.lastTime = 0L;
        this.extraDamping = 0.0f;
        this.stiffness = 0.0f;
        this.criticalDamping = 0.0f;
    }

    public final void setMax(final float value) {
        this.max = value;
    }
    
    public final void setState(final float pos, final float vel, final long time) {
        this.velocity = vel;
        this.position = pos;
        this.lastTime = time;
    }

    /**
     * Example: lastTime 1000 and time 1080 give delta 80, capped to 50, so dt is 0.05 s; position
     * 1.2 with max 1.0 gives displacement -0.2 and acceleration -30 minus 24.5 times velocity.
     */
    public final void step(final long time) {
        // Time step capped at 50 ms
        final int delta = (int)(time - this.lastTime);
        float dt = (delta > 50) ? 50 : delta;
        dt /= 1000.0f;
        float displacement = 0.0f;
        if (this.position > this.max) {
            displacement = this.max - this.position;
        }
        else if (this.position < this.min) {
            displacement = this.min - this.position;
        }
        // Spring back when out of bounds, otherwise just slow down
        float acceleration = 0.0f;
        if (displacement != 0.0f) {
            acceleration = displacement * this.stiffness - this.criticalDamping * this.velocity;
        }
        else {
            acceleration = -this.extraDamping * this.velocity;
        }
        this.position += this.velocity * dt + 0.5f * acceleration * dt * dt;
        this.velocity = acceleration * dt + this.velocity;
        this.lastTime = time;
    }

    /**
     * Settled means speed below 0.1 and a position no more than 0.1 past either bound.
     */
    public final boolean isSettled(final float velocityEpsilon, final float positionEpsilon) {
        final boolean slow = Math.abs(this.velocity) < 0.1f;
        final boolean inRange = this.position - 0.1f < this.max && this.position + 0.1f > this.min;
        return slow && inRange;
    }

    public final float getPosition() {
        return this.position;
    }

    public final void setMin(final float value) {
        this.min = value;
    }

    /**
     * Stiffness 150 with damping 2·sqrt(150), about 24.5, is critical damping for unit mass, so
     * the return into bounds does not overshoot.
     */
    public final void setSpring(final float springConstant1, final float springConstant2) {
        this.stiffness = 150.0f;
        this.criticalDamping = 2.0f * (float)Math.sqrt(150.0);
    }

    public final void setDamping(final float damping) {
        this.extraDamping = 2.0f;
    }
}
