package com.valmefen.fituin.edit;

import com.valmefen.fituin.R;
import com.valmefen.fituin.bean.ScreenState;
import com.valmefen.fituin.model.FittingModel;
import com.valmefen.fituin.scene.fitting.FittingView;
import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.sprite.Sprite;
import com.valmefen.mcgraphics.view.ActionListener;
import com.valmefen.mcgraphics.view.FittingMenuView;
import com.valmefen.mcgraphics.view.SpriteClickListener;
import com.valmefen.mcgraphics.view.SpriteNode;

import java.util.Arrays;

/**
 * The model editor over the fitting view. The top bar shows "Edit" (mode 14) with the tab bar;
 * a tab opens its sliders (colour 15, body 16, face 17), whose changes warp and tint the model
 * at once. The knob goes back from the sliders to the tabs, and from the tabs closes the editor,
 * which keeps the values as a ScreenState applied through FittingView.applyScreenState.
 */
public final class ModelEditor extends SpriteNode
		implements OptionListener, EditListener, SpriteClickListener, ActionListener {
	
	private static final int[][] titleIds = new int[][] {
		{ R.string.editor_brightness, R.string.editor_contrast, R.string.editor_saturation, R.string.editor_temperature },
		{ R.string.editor_head, R.string.editor_leg, R.string.editor_waist, R.string.editor_slim },
		{ R.string.editor_eye, R.string.editor_chin }
	};
	
	private final FittingView fittingView;
	
	private final EditorTabBar tabBar;
	
	private final StatsPanel statsPanel;
	
	private final ResetButton resetButton;
	
	private final PercentInfoView infoView;
	
	private final ScreenState state = new ScreenState();
	
	/**
	 * Four slots per option (colour, body, face), each 0 to 1.
	 */
	private final float[] values = new float[12];
	
	private FittingModel model;
	
	/**
	 * The option whose sliders show, or -1 while the tab bar shows.
	 */
	private int option = -1;
	
	private boolean open;
	
	public ModelEditor(RenderContext renderContext, FittingView fittingView) {
		super(renderContext, 0, 0, fittingView.getWidth(), fittingView.getHeight());
		
		this.fittingView = fittingView;
		
		tabBar = new EditorTabBar(renderContext, this, this);
		statsPanel = new StatsPanel(renderContext, this, this);
		resetButton = new ResetButton(renderContext, 100, 160);
		resetButton.setClickListener(this);
		infoView = new PercentInfoView(renderContext);
		// The middle of the model area, between the 100 high top bar and the 120 high tab bar.
		infoView.setLocation(getWidth() / 2, 100 + (getHeight() - 220) / 2);
		
		SpriteNode[] parts = { tabBar, statsPanel, resetButton, infoView };
		for(SpriteNode part : parts) {
			part.setState(4);
			addChild(part, true);
		}
	}
	
	public boolean isOpen() {
		return open;
	}
	
	/**
	 * Edits the model on the fitting view; another model than last time starts from no changes.
	 */
	public void open(FittingModel model) {
		if(model != this.model) {
			this.model = model;
			Arrays.fill(values, 0);
		}
		
		Sprite sprite = fittingView.getCurrentSprite();
		if(!(sprite instanceof WarpSprite)) {
			// Retained because setCurrentSprite releases the old sprite, whose image the warp uses.
			sprite.getImageData().retain();
			fittingView.setCurrentSprite(new WarpSprite(getRenderContext(), sprite.getImageData(), 0, 0, 10));
		}
		((WarpSprite)fittingView.getCurrentSprite()).setPart(model);
		apply();
		
		open = true;
		option = -1;
		
		FittingMenuView topBar = getRenderContext().getPopupLayer();
		topBar.setMode(14);
		if(topBar.getFittingScene() != null) {
			topBar.getFittingScene().hideAnimated(150, 0);
		}
		
		tabBar.show();
	}
	
	/**
	 * Keeps the values with the view's zoom and applies them to the fitting view.
	 */
	public void close() {
		open = false;
		option = -1;
		
		state.ZOOM = fittingView.getZoom();
		state.PANX = fittingView.getPanX();
		state.PANY = fittingView.getPanY();
		// Not when another model was loaded meanwhile: the values are this model's.
		if(fittingView.getCurrentSprite() instanceof WarpSprite) {
			fittingView.applyScreenState(state);
		}
		
		tabBar.hide();
		statsPanel.hide();
		resetButton.hide();
		infoView.setState(4);
		
		FittingMenuView topBar = getRenderContext().getPopupLayer();
		topBar.setMode(0);
		if(topBar.getFittingScene() != null) {
			topBar.getFittingScene().showAnimated(150, 0);
		}
	}
	
	/**
	 * The top bar's knob, handed on by the fitting room while the editor is open.
	 */
	@Override
	public void onAction() {
		if(option < 0) {
			close();
			return;
		}
		
		option = -1;
		getRenderContext().getPopupLayer().setMode(14);
		statsPanel.hide();
		resetButton.hide();
		infoView.setState(4);
		tabBar.show();
	}
	
	@Override
	public void onOptionSelected(int which) {
		option = which;
		getRenderContext().getPopupLayer().setMode(15 + which);
		
		tabBar.hide();
		statsPanel.setSlotCount(titleIds[which].length);
		showLevels();
		statsPanel.show();
		resetButton.show();
	}
	
	@Override
	public void onEditStart(int id) {
		statsPanel.setLabelVisible(id, true);
		showInfo(id);
		infoView.show();
	}
	
	@Override
	public void onEditChanged(int id, float value) {
		values[option * 4 + id] = value;
		statsPanel.setLevel(id, value);
		showInfo(id);
		apply();
	}
	
	@Override
	public void onEditEnd(int id) {
		statsPanel.setLabelVisible(id, false);
		infoView.hideAnimated(300, 500);
	}
	
	/**
	 * The reset button: the sliders on show go back to no change.
	 */
	@Override
	public void onClick(SpriteNode sender) {
		if(option < 0) {
			return;
		}
		
		Arrays.fill(values, option * 4, option * 4 + 4, 0);
		showLevels();
		apply();
	}
	
	private void showLevels() {
		int i = option * 4;
		
		// setLevels takes slot 2 first, then slots 0, 1 and 3.
		statsPanel.setLevels(values[i + 2], values[i], values[i + 1], values[i + 3]);
	}
	
	private void showInfo(int id) {
		String title = getContext().getString(titleIds[option][id]);
		float value = values[option * 4 + id];
		
		if(option == 0 && id == 3) {
			// The colour temperature, 5000K plus 1250K at the most.
			infoView.showAmount(title, Math.round(value * 50));
		}
		else {
			infoView.showPercent(title, Math.round(value * 100));
		}
	}
	
	/**
	 * Writes the values to the ScreenState and warps the model with them.
	 */
	private void apply() {
		state.CL_BRIG = values[0];
		state.CL_CONT = values[1];
		state.CL_SATU = values[2];
		state.CL_TEMP = values[3];
		state.TR_HEAD = values[4];
		state.TR_LEG = values[5];
		state.TR_WAIST = values[6];
		state.TR_SLIM = values[7];
		state.FA_EYE = values[8];
		state.FA_CHIN = values[9];
		
		// Another model may have been loaded meanwhile; its sprite is not warped.
		if(!(fittingView.getCurrentSprite() instanceof WarpSprite)) {
			return;
		}
		
		WarpSprite warp = (WarpSprite)fittingView.getCurrentSprite();
		warp.setShape(state.TR_HEAD, state.TR_LEG, state.TR_WAIST, state.TR_SLIM);
		warp.setColorAdjust(state.CL_BRIG, state.CL_CONT, state.CL_SATU, state.CL_TEMP);
		warp.setFace(state.FA_EYE, state.FA_CHIN);
		warp.updateMesh();
		
		fittingView.getImageView().onRefresh();
	}
}
