package com.valmefen.fituin.edit;

/**
 * Receives the drags of a StepButton, told apart by the button's id.
 */
public interface EditListener {
	void onEditStart(int id);

	void onEditChanged(int id, float value);

	void onEditEnd(int id);
}
