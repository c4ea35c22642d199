package com.valmefen.fituin.fitting;

/**
 * The button of a MessageDialog or IconSpinnerPanel was clicked.
 */
public interface MessageCallback {
	void onButtonClicked();
}
