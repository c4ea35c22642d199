package com.valmefen.fituin.scene.fitting;

/**
 * Told when a category tab is clicked; the index is the tab's layer.
 */
public interface CategorySelectListener {
	void onCategorySelected(int tabIndex);
}
