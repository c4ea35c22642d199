/*
 * Builds a row of two rounded text buttons, delete and modify, placed at x = WIDTH, just past the
 * menu's right edge. Both report clicks to the same ModelPanel. The listener can tell them apart
 * only by their layer ids, 2 for delete and 3 for modify, given as the first constructor argument.
 */
package com.valmefen.fituin.fitting;

import com.valmefen.fituin.R;
import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.view.CgButton;
import com.valmefen.mcgraphics.view.SpriteNode;
import com.valmefen.mcgraphics.view.TextButton;

final class ModelActionPanel extends SpriteNode
{
	private TextButton deleteButton;
	private TextButton modifyButton;
	
	public ModelActionPanel(ModelPanel model, RenderContext context, float width, float height)
	{
		super(context, ModelMenuView.WIDTH, 0, width, height, 0, 0);
		
		// Each button is 222 by 61 with a corner radius of 30.5, half its height. Modify sits at x
		// 49 and delete at x 291.
		deleteButton = new TextButton(context, 2, 291, 70, 222, 61);
		deleteButton.setCornerRadius(30.5f);
		deleteButton.setStateColor(CgButton.ButtonState.NORMAL, 0.9529412f, 0.9529412f, 0.9529412f, 1.00f);
		deleteButton.setStateColor(CgButton.ButtonState.PRESSED, 0.9098039f, 0.9098039f, 0.9098039f, 1.00f);
		deleteButton.setText(getContext().getString(R.string.menu_model_delete), 25);
		deleteButton.setClickListener(model);
		deleteButton.setTextColor(0.2f, 0.2f, 0.2f, 1.0f);
		addChild(deleteButton, true);
		
		modifyButton = new TextButton(context, 3, 49, 70, 222, 61);
		modifyButton.setCornerRadius(30.5f);
		modifyButton.setStateColor(CgButton.ButtonState.NORMAL, 0.9529412f, 0.9529412f, 0.9529412f, 1.00f);
		modifyButton.setStateColor(CgButton.ButtonState.PRESSED, 0.9098039f, 0.9098039f, 0.9098039f, 1.00f);
		modifyButton.setText(getContext().getString(R.string.menu_model_modify), 25);
		modifyButton.setClickListener(model);
		modifyButton.setTextColor(0.2f, 0.2f, 0.2f, 1.0f);
		addChild(modifyButton, true);
	}
	
}
