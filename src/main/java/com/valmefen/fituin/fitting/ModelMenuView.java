/*
 * Builds the model menu content: a 120-unit header with an icon and title, and a scrolling list of
 * rows between the header and a 120-unit footer. It also places an add button, plus a stylebook
 * button and a back button in the footer. Row events arrive through ModelItemEvents and button
 * clicks through onClick, and each is forwarded to the single ModelMenuListener when one is set.
 * The models list is shared with the caller, so addModel and onItemRemoved change it for both.
 */
package com.valmefen.fituin.fitting;

import android.graphics.Paint;
import android.view.MotionEvent;

import com.valmefen.fituin.R;
import com.valmefen.fituin.model.FittingModel;
import com.valmefen.fituin.scene.tutorial.Tutorial;
import com.valmefen.fituin.scene.tutorial.Tutorial.TutorialType;
import com.valmefen.fituin.scene.tutorial.TutorialListener;
import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.sprite.OffscreenBuffer;
import com.valmefen.mcgraphics.sprite.SpriteBatch;
import com.valmefen.mcgraphics.view.CgButton;
import com.valmefen.mcgraphics.view.SpriteClickListener;
import com.valmefen.mcgraphics.view.SpriteNode;
import com.valmefen.mcgraphics.view.TextButton;

import java.util.ArrayList;

public final class ModelMenuView extends SpriteNode 
	implements ModelItemEvents, TutorialListener, SpriteClickListener
{
	/**
	 * Menu width in design units; the container also uses it as the slide distance.
	 */
	public static final float WIDTH = 614;
	
	private ModelMenuListener listener;
	private ModelListView modelList;
	private SpriteBatch textures;
	private CgButton addModelButton;
	private OffscreenBuffer titleText;
	private TextButton stylebookButton;
	private CgButton backButton;
	private ArrayList<FittingModel> models;
	private ModelListAdapter adapter;
	
	public ModelMenuView(RenderContext context,
			float x, float y, float width, float height,
			ArrayList<FittingModel> models)
	{
		super(context, 0, 0, WIDTH, height);
		textures = context.getTextureBank();
		this.models = models;
		
		titleText = OffscreenBuffer.create(context,
				getContext().getString(R.string.menu_models),
				36,
				Paint.Align.CENTER, false, false, false);
		
		// The list gets the height minus 120 for the header and 120 for the footer; a height of
		// 980 leaves 740, room for 7.4 rows of 100.
		modelList = new ModelListView(this, context, 0, 0, 120, WIDTH, height - 120 - 120);
		adapter = new ModelListAdapter(context, models, this);
		modelList.setAdapter(adapter);
		modelList.setRowHeight(100);
		addChild(modelList, true);
		
		// The first number after the context is the layer id that onClick switches on: 0 here,
		// then 1 and 2 below.
		addModelButton = new CgButton(context, 0, 710 - 156, 60, 100, 100, 50, 50);
		addModelButton.setImage(textures.getSprite(50));
		addModelButton.setPressEffect(true);
		addModelButton.setClickListener(this);
		addChild(addModelButton, true);
		
		stylebookButton = new TextButton(context, 1, 0, getHeight() - 120, getWidth()/2, 120);
		stylebookButton.setText(getContext().getString(R.string.menu_stylebook), 32,
				Paint.Align.CENTER, true, false, false);
		stylebookButton.setTextAlign(Paint.Align.LEFT);
		stylebookButton.setTextOffset(90, 0);
		stylebookButton.setImage(textures.getSprite(52));
		stylebookButton.setImageOffset(50, 60);
		stylebookButton.setPressEffect(true);
		stylebookButton.setClickListener(this);
		addChild(stylebookButton, true);
		
		backButton = new CgButton(context, 2, getWidth() - 60, getHeight() - 60, 120, 120, 60, 60);
		backButton.setImage(textures.getSprite(53));
		backButton.setPressEffect(true);
		backButton.setClickListener(this);
		addChild(backButton, true);
	}
	
	public static void dismissModel(ModelPanel model) {
		model.playDismiss();
	}
	
	/**
	 * Only x = 0 yields a target, the add button; every other value returns null.
	 */
	@Override
	public final SpriteNode getTutorialView(int x, int y) {
		if (x == 0)
			return addModelButton;
		return null;
	}

	@Override
	public final void onTutorialDismissed() {
	}

	@Override
	protected final void onStep(float alpha) {
		// Footer band, 120 tall at the bottom, with its colour premultiplied by alpha.
		getRenderContext().setColor(107 * alpha / 255.0f, 92 * alpha / 255.0f, 159 * alpha / 255.0f, alpha);
		getRenderContext().drawQuad(0, getHeight() - 120, getWidth(), 120);
	}
	
	@Override
	public final void onItemSelected(ModelPanel modelPanel) {
		if (listener != null)
			listener.onModelAdded(modelPanel.getModel());
	}
	
	public final void setEndListener(ModelMenuListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Inserting at index 0 lists the newest model first before the list refreshes.
	 */
	public final void addModel(FittingModel model) {
		models.add(0, model);
		modelList.notifyDataSetChanged();
	}
	
	public final void setModelState(FittingModel model, int state) {
		// Only rows the list currently holds are scanned, and they are matched by reference. The
		// first match gets the new stage; a model without a row is ignored.
		int count = modelList.getChildCount();
		for (int index = 0; index < count; index++) {
			ModelPanel panel = (ModelPanel) modelList.getChild(index);
			if (panel.getModel() == model) {
				panel.loadStage(state);
				break;
			}
		}
	}

	@Override
	public final void onItemTapped(ModelPanel model) {
		if (listener != null)
			listener.onModelTap(model);
	}

	@Override
	public final void onClick(SpriteNode sprite) {
		// 0 is add, 1 is stylebook and 2 is back; any other layer does nothing.
		switch (sprite.getLayer()) {
		case 0: {
			if (listener != null)
				listener.onAdd();
		} break;
		case 1: {
			if (listener != null)
				listener.onStylebook();
		} break;
		case 2: {
			if (listener != null)
				listener.onClose();
		} break;
		}
	}

	@Override
	public final void onItemModify(ModelPanel model) {
		if (listener != null)
			listener.onModelModify(model);
	}

	@Override
	public final void onItemRemoved(ModelPanel modelPanel) {
		// The model leaves the shared list before its row leaves the view and before the listener
		// is told.
		models.remove(modelPanel.getModel());
		modelList.removeItem(modelPanel);
		if (listener != null)
			listener.onModelDelete(modelPanel);
	}

	@Override
	public final int dispatchTouchEvent(MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}
	
	@Override
	protected final void onRenderComplete(float alpha) {
		getRenderContext().setColor(0, 0, 0, alpha);
		textures.getSprite(49).draw(50, 120/2);
		titleText.draw(50 + 25 + titleText.getWidth()/2, 120/2);
		final float c = 0xc9/255.0f * alpha;
		getRenderContext().setColor(c, c, c, alpha);
		getRenderContext().drawLine(0, 120, getWidth(), 120, 1);
	}
	
	public final void resetAllModels() {
		// Resets each row the list currently holds.
		int count = modelList.getChildCount();
		for (int index = 0; index < count; index++) {
			((ModelPanel) modelList.getChild(index)).resetViews();
		}
	}
	
	public final void showModelTutorial() {
		// Model tutorial with this view as its TutorialListener, which supplies getTutorialView.
		Tutorial.show(getRenderContext(),
				TutorialType.Model,
				ModelMenuView.this, 100);
	}
	
}
