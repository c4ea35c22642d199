package com.valmefen.mcgraphics.view;

/**
 * One touch point of a gesture, in the coordinates of the event handed to GestureHelper.
 */
public class PointerInfo {
    float x, y;

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
