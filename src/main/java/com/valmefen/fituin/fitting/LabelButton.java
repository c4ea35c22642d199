package com.valmefen.fituin.fitting;

import android.graphics.Paint;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.sprite.OffscreenBuffer;
import com.valmefen.mcgraphics.sprite.Sprite;
import com.valmefen.mcgraphics.view.CgButton;
import com.valmefen.mcgraphics.view.SpriteNode;

public class LabelButton extends CgButton {

	private LabelButtonAnimation animation;

	private OffscreenBuffer labelSprite;

	private float labelX;

	private float labelY;

	protected float radius;

	public LabelButton(RenderContext ctx, int layer, float x, float y, float radius) {
		super(ctx, layer);

		// The bounds form a 2r square with its pivot at the center, so drawing at (0, cy) means
		// the button's center.
		this.setBounds(x, y, radius * 2, radius * 2, radius, radius);
		this.setPosition(x, y, true);

		this.radius = radius;
		// The content alpha starts fully visible; LabelButtonAnimation drives it while fading in.
		this.alpha = 1;
	}

	float alpha;

	@Override
	protected void onStep(float alpha) {
		float cy = this.contentOffsetY;

		// Draw shadow
		this.getRenderContext().setColor(0, 0, 0, 0.5f * alpha);
		// The shadow is 4 units below the circle, 5% wider than it and half as tall.
		this.getRenderContext().fillEllipse(0, 4 + cy, this.radius * 1.05f, this.radius / 2);

		this.getRenderContext().setColor(backgroundColor[0] * alpha, backgroundColor[1] * alpha, backgroundColor[2] * alpha, backgroundColor[3] * alpha);
		this.getRenderContext().fillCircle(0, cy, this.radius);
		if(pressLevel > 0) {
			float h = pressLevel * alpha * 0.3f;
			this.getRenderContext().setColor(h, h, h, h);
			// The press highlight radius grows from 0.05r to 1.05r as pressLevel goes from 0 to 1.
			this.getRenderContext().fillCircle(0, cy, this.radius * (0.05f + (float)Math.sin(pressLevel * Math.PI / 2)));
		}

		// Hook method
		drawContent(0, cy, alpha);
	}

	/**
	 * Render content, e.g., the icon and the label text.
	 * @param pivotX The x offset to draw at
	 * @param pivotY The y offset to draw at
	 * @param alpha The current alpha value
	 */
	@Override
	protected void drawContent(float pivotX, float pivotY, float alpha) {
		// The content alpha is the draw alpha multiplied by this button's own alpha field.
		alpha *= this.alpha;

		// Fade the content with the label alpha
		this.context.setColor(alpha, alpha, alpha, alpha);

		if (icon != null) {
			this.icon.draw(iconOffsetX + pivotX, iconOffsetY + pivotY);
		}

		if (this.labelSprite != null) {
			this.labelSprite.draw(labelX + pivotX, labelY + pivotY);
		}
	}

	public final void layoutRect(float x, float y, float width, float height) {
		// Only x, y and width are applied; the height is always 1.
		super.setBackgroundColor(x, y, width, 1);
	}

	public final void fadeIn(long duration, long delay, boolean trans) {
		if (this.animation == null) {
			this.animation = new LabelButtonAnimation(this, this.getRenderContext());
		}

		// The button starts at scale 0 so the animation grows it from nothing.
		this.setScaleImmediate(0);
		this.playAnimation(animation, duration, delay);
	}

	/** Sets sprite for drawing. */
	public final void setSprite2(Sprite sprite, float w, float h) {
		float x, y;

		x = 0;
		// The icon is placed h units below the center with no horizontal shift.
		y = h;
		super.setImage(sprite);
		setImageOffset(x, y);
	}

	/**
	 * サブビューにラベルを設定する
	 * @param label 文字列
	 * @param x 未使用
	 * @param y 未使用
	 * @param size 未使用
	 */
	public final void setLabel(String label, float x, float y, float size) {
		if (this.labelSprite != null) {
			this.labelSprite.release();
		}
		labelSprite = OffscreenBuffer.create(
				getRenderContext(),
				label,
				20,
				Paint.Align.CENTER,
				true, false, false);

		this.labelX = 0;
		// The label is fixed: horizontally centered and 28 units below the content center.
		this.labelY = 28;
	}

	@Override
	protected final void onDetached(SpriteNode parent) {
		super.onDetached(parent);

		// The label sprite is released on detach; setLabel is needed to show it again.
		if (this.labelSprite != null) {
			this.labelSprite.release();
			this.labelSprite = null;
		}
	}

	@Override
	protected final void applyColor(float r, float g, float b, float a) {
		// Sets the drawing color on the render context.
		context.setColor(r, g, b, a);
	}

} // end of the class: LabelButton
