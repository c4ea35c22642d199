/*
 * Callback through which EditorTabBar reports the layer of the clicked tab.
 */
package com.valmefen.fituin.edit;

public interface OptionListener {
	void onOptionSelected(int which);
}
