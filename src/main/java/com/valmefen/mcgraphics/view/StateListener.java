package com.valmefen.mcgraphics.view;

/**
 * Marker for nodes that take long presses; setStateListener turns long press on.
 */
public interface StateListener {
}
