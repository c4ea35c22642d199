/*
 * Holds one snapshot of a dragged object's position, uniform scale, per-axis scale and rotation.
 */
package com.valmefen.mcgraphics.view;

/**
 * Position, scale and angle (radians) of a dragged object. active is set while a gesture owns it.
 */
public class DragState {
    public boolean active;
    private float x, y, scale = 1f, scaleX = 1f, scaleY = 1f, rotation;

    /**
     * x and y are always written; each flag chooses whether its group of values is overwritten or
     * kept from before.
     */
    public void setState(float x, float y, boolean updateScale, float scale, boolean updateScaleXY, float scaleX,
            float scaleY, boolean updateAngle, float angle) {
        this.x = x;
        this.y = y;
        if (updateScale)
            this.scale = scale;
        if (updateScaleXY) {
            this.scaleX = scaleX;
            this.scaleY = scaleY;
        }
        if (updateAngle)
            this.rotation = angle;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getScale() {
        return scale;
    }

    public float getRotation() {
        return rotation;
    }
}
