/*
 * Callbacks from the model menu to its host, covering its buttons, row taps, edits, deletions and
 * added models.
 */
package com.valmefen.fituin.fitting;

import com.valmefen.fituin.model.FittingModel;

public interface ModelMenuListener
{
	void onStylebook();
	void onAdd();
	void onModelAdded(FittingModel model);
	void onModelTap(ModelPanel model);
	void onModelModify(ModelPanel model);
	void onModelDelete(ModelPanel model);
	void onClose();
}
