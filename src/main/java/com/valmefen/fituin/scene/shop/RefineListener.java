/*
 * Callback that receives the refine query and the selected brand, collection and category lists.
 */
package com.valmefen.fituin.scene.shop;

import java.util.ArrayList;

public interface RefineListener {

	void onRefine(String query, ArrayList<Long> selectedBrand, ArrayList<String> selectedCollection, ArrayList<Long> selectedCategory);
}
