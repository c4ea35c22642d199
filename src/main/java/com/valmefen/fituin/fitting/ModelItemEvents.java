package com.valmefen.fituin.fitting;

/**
 * What a model row reports: the row tapped (selected), and its delete and modify buttons.
 */
public interface ModelItemEvents {
	void onItemSelected(ModelPanel panel);

	void onItemTapped(ModelPanel panel);

	void onItemModify(ModelPanel panel);

	void onItemRemoved(ModelPanel panel);
}
