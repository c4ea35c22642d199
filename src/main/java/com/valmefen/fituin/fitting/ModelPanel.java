/*
 * Lays out a 614×189 row for one FittingModel. The row holds two sub-panels side by side: the item
 * view at x 0 and the action view at x 614. The expand button (layer 0) slides both 614 units left
 * and fades the background to white; the collapse button (layer 1), placed at the same spot,
 * reverses this. Clicks arriving with layers 2 and 3 go to the listener as remove and modify.
 * setModel resets this layout and reloads the name text and thumbnail through loadStage, and the
 * sprites it creates are kept in package-visible fields.
 */
package com.valmefen.fituin.fitting;

import android.graphics.Paint;

import com.valmefen.fituin.model.FittingModel;
import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.animation.AnimationBuilder;
import com.valmefen.mcgraphics.image.ImageData;
import com.valmefen.mcgraphics.shader.ShaderManager;
import com.valmefen.mcgraphics.sprite.OffscreenBuffer;
import com.valmefen.mcgraphics.sprite.Sprite;
import com.valmefen.mcgraphics.sprite.SpriteBatch;
import com.valmefen.mcgraphics.view.CgButton;
import com.valmefen.mcgraphics.view.SpriteClickListener;
import com.valmefen.mcgraphics.view.SpriteNode;

public final class ModelPanel
	extends SpriteNode
	implements SpriteClickListener {

	/** A listener object to handle the action buttons. */
	final ModelItemEvents listener;

	/**
	 * Thumbnail drawn with the circle shader program; null when the image fails to load.
	 */
	Sprite modelSprite;

	OffscreenBuffer titleSprite;

	private ModelItemButton topPanel;

	private ModelActionPanel bottomPanel;

	/** Sprite manager. */
	private SpriteBatch spriteManager;

	/**
	 * Layer 0, which onClick maps to expanding.
	 */
	private CgButton expandButton;

	/**
	 * Layer 1, which onClick maps to collapsing.
	 */
	private CgButton collapseButton;

	/** A referenced model object. */
	private FittingModel model;

	/** Constructor. */
	public ModelPanel(RenderContext context, ModelItemEvents listener) {
		super(context);

		// Configure rect
		this.setRect(0.0f, 0.0f, 614.0f, 189.0f);
		this.listener = listener;

		// Add top sub-panel
		this.topPanel = new ModelItemButton(this, context, this.getWidth(), this.getHeight());
		this.addChild(topPanel, true);

		// Add bottom sub-panel
		this.bottomPanel = new ModelActionPanel(this, context, this.getWidth(), this.getHeight());
		this.addChild(bottomPanel, true);

		// Sprite manager
		this.spriteManager = context.getTextureBank();

		// Add expand button
		this.expandButton = new CgButton(this.getRenderContext(), 0,
				this.getWidth() - 46.0f, 35.0f, 80.0f, 80.0f, 40.0f, 40.0f);
		this.expandButton.setImage(this.spriteManager.getSprite(113));
		this.expandButton.setClickable(true);
		this.expandButton.setClickListener(this);
		// Show and hide only fade; the scale stays 1 in both.
		this.expandButton.setShowAnimation(
				new AnimationBuilder(context).alpha(0.0f, 1.0f).scale(1.0f, 1.0f));
		this.expandButton.setHideAnimation(
				new AnimationBuilder(context).alpha(1.0f, 0.0f).scale(1.0f, 1.0f));
		this.addChild(this.expandButton, true);

		// Add collapse button
		this.collapseButton = new CgButton(this.getRenderContext(), 1,
				this.getWidth() - 46.0f, 35.0f, 80.0f, 80.0f, 40.0f, 40.0f);
		this.collapseButton.setImage(this.spriteManager.getSprite(114));
		this.collapseButton.setClickable(true);
		this.collapseButton.setClickListener(this);
		this.collapseButton.setShowAnimation(
				new AnimationBuilder(context).alpha(0.0f, 1.0f).scale(1.0f, 1.0f));
		this.collapseButton.setHideAnimation(
				new AnimationBuilder(context).alpha(1.0f, 0.0f).scale(1.0f, 1.0f));
		// Only the collapse button starts in state 4; the expand button's state is set later by
		// setModel.
		this.collapseButton.setState(4);
		this.addChild(this.collapseButton, true);
	}

	/**
	 * Toggles animation to expand the view.
	 * @param expand true if you want to expand the view;
	 *     false otherwise.
	 */
	private void animateExpand(boolean expand) {
		// The outgoing button fades in 150 ms, and the incoming one waits 400 ms, until after the
		// 350 ms slide has finished.
		if (expand) {
			// Expand panel
			this.animateBackgroundColor(1.0f, 1.0f, 1.0f, 1.0f, 500L, 0L);

			// Hide/show buttons
			this.expandButton.hideAnimated(150L, 0L);
			this.collapseButton.showAnimated(150L, 400L);

			// Move item to show
			this.topPanel.playAnimation(new AnimationBuilder(
					this.getRenderContext()).moveX(0.0f, -614.0f), 350L, 0L);
			// Both panels move by the same 614 units, so the action panel ends up exactly where
			// the item panel was.
			this.bottomPanel.playAnimation(new AnimationBuilder(
					this.getRenderContext()).moveX(614.0f, 0.0f), 350L, 0L);
		} else {
			// Collapse panel
			this.animateBackgroundColor(0.0f, 0.0f, 0.0f, 0.0f, 500L, 0L);

			// Hide/show buttons
			this.expandButton.showAnimated(150L, 400L);
			this.collapseButton.hideAnimated(150L, 0L);

			// Move item to show
			this.topPanel.playAnimation(new AnimationBuilder(
					this.getRenderContext()).moveX(-614.0f, 0.0f), 350L, 0L);
			this.bottomPanel.playAnimation(new AnimationBuilder(
					this.getRenderContext()).moveX(0.0f, 614.0f), 350L, 0L);
		}
	}

	@Override
	protected final void onStep(float alpha) {
		// Draw separator
		this.getRenderContext().setColor(0.8f, 0.8f, 0.8f, alpha);
		// A 1-unit grey separator along the bottom edge.
		this.getRenderContext().drawLine(0.0f, this.getHeight() - 1.0f,
				this.getWidth(), this.getHeight() - 1.0f, 1.0f);
	}

	public final void setModel(FittingModel model) {
		// Setting the same model again does nothing, so views and sprites are reloaded only on
		// change. The model must be non-null, since getStorageType is called on it.
		if (model != this.model) {
			this.model = model;

			this.clearAnimations();
			this.setLocation(0.0f, 0.0f);

			// Set expand button visibility
			if (this.model.getStorageType() == 0) {
				this.expandButton.setState(4);
			} else {
				this.expandButton.setState(0);
				this.expandButton.setScaleImmediate(1.0f);
			}

			this.collapseButton.setState(4);

			this.topPanel.setLocation(0.0f, 0.0f);
			this.bottomPanel.setLocation(614.0f, 0.0f);
			this.setBackgroundColor(0.0f, 0.0f, 0.0f, 0.0f);

			// Stage 0 is LOAD_ALL, which rebuilds both the title text and the thumbnail.
			this.loadStage(0);
			this.setLocation(0.0f, 0.0f);
		}
	}

	public final void loadStage(int stage) {
		switch (stage) {
		// The stages run in the order text, transform, action bar, thumbnail; transform and action
		// bar currently do nothing.
		case LOAD_ALL:
			this.loadStage(LOAD_TEXT);
			this.loadStage(LOAD_TRANSFORM);
			this.loadStage(LOAD_ACTIONBAR);
			this.loadStage(LOAD_THUMBNAIL);
			break;
		case LOAD_THUMBNAIL:
			if( modelSprite != null )
				modelSprite.release();
			// The field is cleared before loading, so a failed load leaves modelSprite null rather
			// than pointing to a released sprite.
			modelSprite = null;
			// Create sprite
			ImageData img;
			String filePath;
			// Storage type 0 loads from the relative "model_source/" path; other types load from
			// the "model" folder under the app's external files directory, using the overload with
			// two extra zero arguments.
			if( model.getStorageType() == 0 ) {
				filePath = "model_source/" + model.getFileName();
				img = this.getRenderContext().getEventRouter().load(filePath, true, null);
			} else {
				filePath = this.getRenderContext().getContext().getExternalFilesDir(null)
						.getAbsolutePath() + "/model/" + model.getFileName();
				img = this.getRenderContext().getEventRouter().load(filePath, true, null, 0, 0);
			}

			if( img != null ) {
				// The sprite's pivot is the image centre.
				modelSprite = new Sprite(this.getRenderContext(), img, img.getWidth()/2, img.getHeight()/2);
				modelSprite.setProgram(ShaderManager.ProgramType.SpriteCircle);
			}
			break;

		case LOAD_TEXT:
			if (this.titleSprite != null) {
				this.titleSprite.release();
			}

			// The model name is rendered at 35 and left-aligned; the previous buffer is released
			// first.
			this.titleSprite = OffscreenBuffer.create(
					this.getRenderContext(), model.getName(), 35.0f,
					Paint.Align.LEFT, false, false, false, 350, 1);
			break;

		case LOAD_TRANSFORM:
			break;

		case LOAD_ACTIONBAR:
			break;

		default:
			break;
		}
	}

	@Override
	public final void onClick(SpriteNode node) {
		// Buttons are told apart only by their layer number, so new buttons need a layer that does
		// not clash with 0 to 3.
		switch (node.getLayer()) {
		case 0:
			this.animateExpand(true);
			break;

		case 1:
			this.animateExpand(false);
			break;

		case 2:
			this.listener.onItemRemoved(this);
			break;

		case 3:
			this.listener.onItemModify(this);
			break;

		default:
			break;
		}
	}

	/**
	 * Puts the buttons, sub-panel positions and background back to the collapsed layout, as
	 * setModel does, but keeps the loaded sprites and the panel location.
	 */
	public final void resetViews() {
		this.clearAnimations();

		// Set expand button visibility
		if (this.model.getStorageType() == 0) {
			this.expandButton.setState(4);
		} else {
			this.expandButton.setState(0);
			this.expandButton.setScaleImmediate(1.0f);
		}

		this.collapseButton.setState(4);

		this.topPanel.setLocation(0.0f, 0.0f);
		this.bottomPanel.setLocation(614.0f, 0.0f);
		this.setBackgroundColor(0.0f, 0.0f, 0.0f, 0.0f);
	}

	/** Starts the panel's 500 ms animation. */
	public final void playDismiss() {
		// Runs the dismiss animation over 500 ms with no delay.
		this.playAnimation(new ModelDismissAnimation(this, getRenderContext()), 500, 0);
	}


	public final FittingModel getModel() {
		return model;
	}

	/** Load stage constants. */
	public static final int LOAD_THUMBNAIL = 4;
	/**
	 * Only LOAD_ALL, LOAD_ACTIONBAR and LOAD_THUMBNAIL can be requested from outside; the text and
	 * transform stages are private.
	 */
	public static final int LOAD_ACTIONBAR = 3;
	private static final int LOAD_TEXT = 1;
	private static final int LOAD_TRANSFORM = 2;
	public static final int LOAD_ALL = 0;

} // end of the class: ModelPanel
