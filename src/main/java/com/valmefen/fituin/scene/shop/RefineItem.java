/*
 * Holds one refine row: its brand, code, display title and selection flag.
 */
package com.valmefen.fituin.scene.shop;

import com.valmefen.fituin.bean.Brand;

final class RefineItem {

	Brand brand;
	String code;
	String title = null;
	boolean selected = false;

	RefineItem(RefinePopup outer) {}
}
