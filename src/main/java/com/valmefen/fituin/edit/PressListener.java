package com.valmefen.fituin.edit;

/**
 * Hears a press-and-hold button: the finger goes down, and comes up (or the touch is cancelled).
 */
public interface PressListener {
	void onPress();

	void onRelease();
}
