package com.valmefen.fituin.fitting;

import android.graphics.Paint;

import com.valmefen.fituin.AppConfig;
import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.sprite.OffscreenBuffer;
import com.valmefen.mcgraphics.sprite.SpriteBatch;
import com.valmefen.mcgraphics.view.CgButton;
import com.valmefen.mcgraphics.view.SpriteClickListener;
import com.valmefen.mcgraphics.view.SpriteNode;
import com.valmefen.mcgraphics.view.TextButton;

/**
 * This class implements an enter-animated dialog, which draws an icon,
 * an optional message and an optional ok button.
 */
public final class MessageDialog
	extends SpriteNode
	implements SpriteClickListener {

	/** Parent the dialog is attached to and removed from when hidden. */
	private SpriteNode parent2;

	/** Callback for button click */
	private MessageCallback callback;

	/**
	 * The drawing center is the parent's center, raised by 80 units.
	 */
	private float centerX, centerY;

	/** Ok button. */
	private TextButton buttonView;

	/** Sprite manager. */
	private SpriteBatch spriteManager;

	/** Sprite to display title and content text. */
	private OffscreenBuffer titleSprite;

	/** Offsets to place the title. */
	private float titleOffset;
	private float scale2;
	float scaleTarget;

	/** Creates a dialog object and returns it. */
	private MessageDialog(RenderContext ctx,
			SpriteNode parent,
			String title,
			String okString,
			MessageCallback callback) {
		super(ctx);
		this.parent2 = parent;
		this.callback = callback;
		this.centerX = this.parent2.getWidth() / 2.0f;
		this.centerY = this.parent2.getHeight() / 2.0f - 80.0f;
		this.spriteManager = ctx.getTextureBank();

		// Cover the whole parent
		setRect(0.0f, 0.0f, parent.getWidth(), parent.getHeight());

		// Animate the panel
		if (!AppConfig.isChinaRegion) {
			// The bounce state exists only outside the China region. update() eases scale2 toward
			// scaleTarget, and both start at 1.
			this.scale2 = 1.0f;
			this.scaleTarget = 1.0f;

			// The bounce runs for 1500 ms after a 300 ms delay.
			playAnimation(new DialogBounceAnimation(this, ctx), 1500L, 300L);
		}

		// Create a title sprite
		if (title != null && title.length() > 0) {
			this.titleSprite = OffscreenBuffer.create(ctx, title, 28.0f,
					Paint.Align.CENTER, false, false, false, 600, 5);
			// The offset grows with the title height, so a taller title shifts further down.
			this.titleOffset = titleSprite.getHeight() / 2.0f - 20.0f;
		}

		// Set ok button
		if (okString != null && okString.length() > 0) {
			// Create ok button
			this.buttonView = new TextButton(ctx);
			this.buttonView.setText(okString, 28.0f);
			this.buttonView.setTextColor(1.0f, 1.0f, 1.0f, 1.0f);
			this.buttonView.setStateColor(CgButton.ButtonState.NORMAL,
					60.0f / 255.0f, 105.0f / 255.0f, 168.0f / 255.0f, 0.7f);
			this.buttonView.setCornerRadius(5.0f);
			float w = this.buttonView.getTextSprite().getWidth();
			float btnWidth = w + 100.0f;
			// The button is centered horizontally, with 50 units of padding on each side of the
			// label. It sits 100 below the center with no title, or title height plus 130 below
			// with one. Its pivot is its own center.
			this.buttonView.setBounds(this.centerX,
					(this.titleSprite == null
							? (this.centerY + 100.0f)
							: (this.centerY + this.titleSprite.getHeight() + 130.0f)),
					btnWidth, 60.0f,
					btnWidth / 2.0f, 30.0f);
			this.buttonView.setClickable(true);
			this.buttonView.setClickListener(this);
			this.addChild(this.buttonView, true);
		}
	}

	/** Creates an message display object and returns it. */
	public static MessageDialog show(final RenderContext ctx,
			SpriteNode parent,
			String title,
			String okString,
			MessageCallback callback) {
		// Only one dialog per parent is wanted, so existing dialogs start hiding before the new
		// one is added.
		hideOthers(parent);
		MessageDialog panel = new MessageDialog(ctx,
				parent, title, okString, callback);
		parent.addChild(panel, true);
		panel.showAnimated(50L, 0L);
		return panel;
	}

	/** Dismiss other dialogs. */
	public static void hideOthers(SpriteNode parent) {
		int num = parent.getChildCount();
		// The child count is read once, and the loop only starts hide animations.
		for (int i = 0; i < num; ++i) {
			SpriteNode child = parent.getChild(i);
			if (child instanceof MessageDialog)
				child.hideAnimated(50L, 0L);
		}
	}

	@Override
	protected final void onStep(float alpha) {
		float x = centerX;
		float y = centerY;

		if (AppConfig.isChinaRegion) {
			this.getRenderContext().setColor(alpha, alpha, alpha, alpha);
			this.spriteManager.getSprite(120).draw(x, y);
		} else {
			// Draw background sprite
			float radius = alpha * 60.0f;
			// The grey level is alpha * 60 / 4095, about 0.015 at alpha 1. The background is
			// therefore near black at full alpha.
			radius /= 4095.0f;
			this.getRenderContext().setColor(radius, radius, radius, alpha);
			this.spriteManager.getSprite(115).draw(x, y);

			// Draw the bouncing sprite (dark red color)
			this.getRenderContext().setColor(
					195.0f * alpha / 255.0f,
					26.0f * alpha / 255.0f,
					32.0f * alpha / 255.0f,
					alpha);
			// Sprite 116 stretches vertically by scale2 but horizontally by only a tenth of the
			// deviation. With scale2 at 1.2 the width factor is 1.02, and the y offset keeps it
			// vertically centered.
			float size2 = this.spriteManager.getSprite(116).getHeight();
			float realSize2 = size2 * this.scale2;
			this.spriteManager.getSprite(116).drawScaled(
					x + 47.0f,
					y + (size2 - realSize2) / 2.0f,
					1.0f + 0.1f * (this.scale2 - 1.0f),
					this.scale2);
		}

		// Draw title
		float textAlpha = alpha * 0.5f;
		this.getRenderContext().setColor(textAlpha, textAlpha, textAlpha, alpha);
		if (this.titleSprite != null) {
			this.titleSprite.draw(x, y + 90.0f + this.titleOffset);
		}
	}

	@Override
	public final void onClick(SpriteNode node) {
		if (this.callback != null)
			this.callback.onButtonClicked();
	}

	/**
	 * A hidden dialog removes itself from its parent.
	 */
	@Override
	public final void onHideEnd() {
		super.onHideEnd();

		// Remove itself from the parent
		this.destroy();
		// destroy() runs first so the title sprite is released before removal.
		this.parent2.removeChild(this);
	}

	@Override
	public final void destroy() {
		super.destroy();

		// Destroy sprite synchronously
		if (this.titleSprite != null) {
			this.titleSprite.release();
			this.titleSprite = null;
		}
	}

	@Override
	public final void update() {
		super.update();

		// Each update closes a third of the gap; going from 1.0 toward 1.3, the next value is 1.1.
		this.scale2 += (this.scaleTarget - this.scale2) / 3.0f;
	}

} // end of the class: MessageDialog
