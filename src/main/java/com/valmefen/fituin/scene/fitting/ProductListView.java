/*
 * Places the delete, mirror and rotate controls around the garment picked on the fitting view, and
 * acts on it through the stage. onSelectionChanged sets the target and shows or hides the
 * controls; update moves them from the garment's position, scale, zoom and turn; they stay
 * unplaced until bind supplies the view and stage.
 */
package com.valmefen.fituin.scene.fitting;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.sprite.SpriteBatch;
import com.valmefen.mcgraphics.view.SpriteClickListener;
import com.valmefen.mcgraphics.view.SpriteNode;
import com.valmefen.mcgraphics.view.SpriteStage;

/**
 * The controls around the selected garment, in the fitting view's coordinates: the rotate handle
 * on its top-right corner (drag to scale and turn it), the delete button off its top-left corner
 * and the mirror toggle on its bottom-left corner. The garment itself is moved by dragging it.
 */
final class ProductListView extends SpriteNode implements SpriteClickListener {
	final SpriteBatch spriteSheet;
	FittingSprite selectedItem;
	FittingView canvas;
	private SpriteStage stage;
	private final RotateHandle rotateHandle;
	private final OrbitButton deleteButton;
	private final ToggleSpriteButton flipButton;

	public ProductListView(RenderContext context, float x, float y, float width, float height) {
		super(context, x, y, width, height);
		spriteSheet = context.getTextureBank();
		rotateHandle = new RotateHandle(this, context, 0);
		deleteButton = new OrbitButton(this, context, 2, spriteSheet.getSprite(75));
		deleteButton.setClickListener(this);
		flipButton = new ToggleSpriteButton(this, context, 1, spriteSheet.getSprite(79), spriteSheet.getSprite(80));
		flipButton.setClickListener(this);
		addChild(deleteButton, true);
		addChild(flipButton, true);
		addChild(rotateHandle, true);
		// Starts with no target, so the controls start in state 4.
		onSelectionChanged(null, false);
	}

	public void bind(FittingView view, SpriteStage stage) {
		canvas = view;
		this.stage = stage;
	}

	public void onSelectionChanged(SpriteNode item, boolean selected) {
		// Only a selected FittingSprite becomes the target; anything else clears it.
		selectedItem = selected && item instanceof FittingSprite ? (FittingSprite) item : null;
		rotateHandle.setTarget(selectedItem);
		// Both buttons share state 0 with a target and 4 without one.
		int state = selectedItem != null ? 0 : 4;
		deleteButton.setState(state);
		flipButton.setState(state);
		if (selectedItem != null) {
			// The toggle mirrors the garment's current flip, so a newly picked garment shows its
			// own.
			flipButton.setState(selectedItem.isFlipped() ? 1 : 0, true);
			update();
		}
	}

	public boolean isActive() {
		return selectedItem != null;
	}

	@Override
	public void onClick(SpriteNode node) {
		// Clicks arriving while nothing is selected do nothing.
		if (selectedItem == null) {
			return;
		}
		if (node == flipButton) {
			selectedItem.setFlipped(!selectedItem.isFlipped());
			flipButton.setState(selectedItem.isFlipped() ? 1 : 0, false);
		} else if (node == deleteButton) {
			stage.removeSprite(selectedItem, true);
		}
	}

	@Override
	public void update() {
		super.update();
		FittingSprite item = selectedItem;
		if (item == null || canvas == null) {
			return;
		}
		// Corners are the half extents (hw, -hh) and (-hw, hh) turned by the angle. At angle 0, hw
		// 100, hh 50: rotate at (cx+100, cy-50), mirror at (cx-100, cy+50).
		float cx = canvas.toScreenX(item.getX());
		float cy = canvas.toScreenY(item.getY());
		float scale = item.getScale() * canvas.getZoom();
		float hw = item.getWidth() / 2 * scale;
		float hh = item.getHeight() / 2 * scale;
		double angle = Math.toRadians(item.getRotationZ());
		float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
		rotateHandle.setLocation(cx + hw * cos + hh * sin, cy + hw * sin - hh * cos);
		flipButton.setLocation(cx - hw * cos - hh * sin, cy - hw * sin + hh * cos);
		deleteButton.setLocation(cx, cy);
		// The delete button orbits the centre toward the top-left corner, at radius hypot(100, 50)
		// ≈ 111.8 in that example.
		deleteButton.setPolar(Math.atan2(-hw * sin - hh * cos, -hw * cos + hh * sin), (float) Math.hypot(hw, hh));
	}
}
