/*
 * Supplies the drawer list with its rows. Each position maps to the FittingModel at the same index
 * of the list given to the constructor, which is held by reference rather than copied. bindItem
 * reuses a recycled ModelPanel when it gets one and otherwise builds a new panel, then points the
 * panel at that position's model.
 */
package com.valmefen.fituin.fitting;

import com.valmefen.fituin.model.FittingModel;
import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.view.ItemAdapter;
import com.valmefen.mcgraphics.view.SpriteNode;

import java.util.ArrayList;

/**
 * One ModelPanel row per model of the drawer's list.
 */
final class ModelListAdapter extends ItemAdapter {
	private final RenderContext context;
	private final ArrayList<FittingModel> models;
	private final ModelItemEvents events;

	public ModelListAdapter(RenderContext context, ArrayList<FittingModel> models, ModelItemEvents events) {
		this.context = context;
		this.models = models;
		this.events = events;
	}

	@Override
	public int getCount() {
		return models.size();
	}

	@Override
	public Object getItem(int position) {
		return models.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so a model's id shifts whenever an earlier model leaves
		// the list.
		return position;
	}

	@Override
	public SpriteNode bindItem(int position, SpriteNode recycled) {
		// A recycled node that is not a ModelPanel is dropped, and a fresh panel is built with the
		// shared events.
		ModelPanel panel = recycled instanceof ModelPanel ? (ModelPanel) recycled : new ModelPanel(context, events);
		panel.setModel(models.get(position));
		return panel;
	}
}
