/*
 * Shows a bar as wide as the design and 100 units tall, in one of two modes. With no title and the
 * button in state 4, onStep draws an animated spinner: a pulsing oval plus two rotating frames
 * taken from the texture bank. With a title, it draws the title text with sprite 116 in dark red
 * to its left. setText builds the title buffer, places the button and title, and sets the button
 * state that selects the mode. clearText returns to spinner mode. Button clicks go to the
 * callback, and the title buffer is released whenever it is replaced, cleared or destroyed.
 */
package com.valmefen.fituin.fitting;

import android.opengl.GLES20;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.sprite.OffscreenBuffer;
import com.valmefen.mcgraphics.sprite.SpriteBatch;
import com.valmefen.mcgraphics.view.CgButton;
import com.valmefen.mcgraphics.view.SpriteClickListener;
import com.valmefen.mcgraphics.view.SpriteNode;
import com.valmefen.mcgraphics.view.TextButton;

public final class IconSpinnerPanel
	extends SpriteNode
	implements SpriteClickListener {

	/** Clients use this callback to respond on the panel. */
	private MessageCallback listener;

	/** Button shown next to the text. */
	private TextButton buttonView;

	/** Sprite manager. */
	private SpriteBatch spriteManager;

	/** Sprite to display title and content text. */
	private OffscreenBuffer titleSprite;

	/** Offsets to place the title. */
	private float titleX;
	private float titleY;

	/**
	 * Frame sprite ids used during the first 70% of each 500 ms slot, while the frames are not
	 * rotating.
	 */
	private static final int[] frameIdsA = {
		10, 11, 12, 13, 14, 16, 15
	};

	/**
	 * Frame sprite ids used during the last 30% of each slot, while the rotation sweeps from 0 to
	 * 180 degrees.
	 */
	private static final int[] frameIdsB = {
		18, 19, 20, 21, 22, 24, 23
	};

	/**
	 * frameCount is taken from frameIdsA but also indexes frameIdsB, so both arrays must keep the
	 * same length (7).
	 */
	private static final int frameCount = frameIdsA.length;

	/** Constructor. */
	public IconSpinnerPanel(final RenderContext ctx, MessageCallback callback) {
		super(ctx);
		this.listener = callback;

		// Layout overall rect
		setRect(0.0f, 0.0f, ctx.getDesignWidth(), 100);

		// Set button (hidden until text is set)
		this.buttonView = new TextButton(ctx);
		this.buttonView.setTextColor(1.0f, 1.0f, 1.0f, 1.0f);
		this.buttonView.setStateColor(CgButton.ButtonState.NORMAL,
				60.0f / 255.0f, 105.0f / 255.0f, 168.0f / 255.0f, 0.7f);
		this.buttonView.setCornerRadius(5.0f);
		this.buttonView.setClickable(true);
		this.buttonView.setClickListener(this);
		// The button starts in state 4, which together with the null titleSprite makes onStep draw
		// the spinner until setText runs.
		this.buttonView.setState(4);
		this.addChild(buttonView, true);

		// Gain the sprite manager
		this.spriteManager = this.getRenderContext().getTextureBank();
	}

	@Override
	protected final void onStep(float alpha) {
		// The spinner is drawn only in this combination; a button in state 0 with no title makes
		// onStep draw nothing itself.
		if (this.titleSprite == null && this.buttonView.getState() == 4) {
			long currentTime = this.getRenderContext().getElapsedTime();

			// Draw the pulsing oval
			float alpha2 = alpha * 0.8f;
			// This point (horizontal centre, 10 below vertical centre) is also where setText
			// centres the button or title, so both modes line up.
			float x = this.getWidth() / 2.0f;
			float y = this.getHeight() / 2.0f + 10.0f;

			// t repeats from 0 to 1 every 500 ms, the same phase as effT below.
			float t = (this.getRenderContext().getElapsedTime() % 500L) / 500.0f;
			float heightFactor = (float) (40.0 * Math.sin(t * Math.PI / 2.0));
			// Example: at t = 0.5, heightFactor = 40·0.7071 ≈ 28.28 and heightDelta ≈ 28.28 −
			// 11.72 = 16.57; at t = 0 both are 0, and near t = 1 heightDelta falls towards 0.
			float heightDelta = heightFactor -
				(float)(40.0 * (1.0 - Math.cos(t * Math.PI / 2.0)));
			// Skips the ends of the cycle, where one or both ellipse sizes reach zero.
			if (heightFactor > 0 && heightDelta > 0) {
				// blendAlpha peaks at 0.5 at mid-cycle, and the colour channels are scaled by it
				// as well as the alpha.
				float blendAlpha = (float) (0.5 * Math.sin(t * Math.PI));
				this.getRenderContext().setColor(
						alpha2 * blendAlpha,
						alpha2 * blendAlpha,
						alpha2 * blendAlpha,
						blendAlpha);
				this.getRenderContext().fillEllipse(
						x, y,
						heightFactor + 5.0f, heightDelta / 2.0f);
			}

			// The frame index advances once per 500 ms and wraps at 7. Example: currentTime 3750
			// gives 7 % 7 = 0 and effT 0.5, so frames 10 and 11 are shown.
			int effIdx = (int) ((currentTime / 500L) % frameCount);
			float effT = (currentTime % 500L) / 500.0f;
			int idx1, idx2;
			float rot = 0;

			// Front-face culling is on only for the two frame draws and is switched off at the end
			// of this block.
			GLES20.glEnable(GLES20.GL_CULL_FACE);
			GLES20.glCullFace(GLES20.GL_FRONT);
			if (effT < 0.7f) {
				idx1 = frameIdsA[effIdx];
				// The increment happens before the modulo, so idx2 is the next frame with
				// wraparound. Example: effIdx 6 gives frames 15 and 10.
				idx2 = frameIdsA[++effIdx % frameCount];
				rot = 0;
			} else {
				idx1 = frameIdsB[effIdx];
				idx2 = frameIdsB[++effIdx % frameCount];
				// Example: effT 0.85 gives sin(0.5·π/2) ≈ 0.707, so rot ≈ 127 degrees; the sweep
				// reaches 180 at the end of the slot.
				rot = 180 * (float) Math.sin(((effT - 0.7f) / 0.3f) * Math.PI / 2.0);
			}

			// Draw the two rotating frames
			this.getRenderContext().setColor(alpha2, alpha2, alpha2, alpha);
			this.spriteManager.getSprite(idx1).drawTransformed(x, y, 0.8f, 0.8f, rot);
			// The second frame is drawn half a turn further round, at the same 0.8 scale.
			this.spriteManager.getSprite(idx2).drawTransformed(x, y, 0.8f, 0.8f, rot + 180f);
			GLES20.glDisable(GLES20.GL_CULL_FACE);
		} else if (this.titleSprite != null) {
			// Draw title text
			float textAlpha = alpha * 0.5f;
			this.getRenderContext().setColor(textAlpha, textAlpha, textAlpha, alpha);
			if (this.titleSprite != null) {
				// Draw the text
				this.titleSprite.draw(10.0f + this.titleX, this.titleY);

				// Draw sprite 116 left of the text
				float leftX = this.titleX - this.titleSprite.getWidth() / 2.0f;
				this.getRenderContext().setColor(
						195.0f * alpha / 255.0f,
						26.0f * alpha / 255.0f,
						32.0f * alpha / 255.0f,
						alpha);
				// leftX is titleX minus half the title width, while the title itself is drawn 10
				// units right of titleX.
				this.spriteManager.getSprite(116).drawScaled(leftX, this.titleY, 0.4f);
			}
		}
	}

	/** Layout title and content text. */
	public final void setText(String titleString, String okString) {
		// Remove previous sprite
		if (this.titleSprite != null) {
			// The old buffer is released before every rebuild, including when the new title is
			// empty and no buffer replaces it.
			this.titleSprite.release();
			this.titleSprite = null;
		}

		// Create a title sprite
		if (titleString != null && titleString.length() > 0) {
			this.titleSprite = OffscreenBuffer.create(
					this.getRenderContext(),
					titleString,
					28.0f);
		}

		// Set ok button
		if (okString != null && okString.length() > 0) {
			// Create ok button
			this.buttonView.setText(okString, 28.0f);
			float w = this.buttonView.getTextSprite().getWidth();
			// The button is 100 units wider than its text. Example: text 120 wide gives a 220×60
			// button with its pivot at (110, 30).
			float btnWidth = w + 100.0f;

			if (this.titleSprite == null) {
				this.buttonView.setBounds(this.getWidth() / 2.0f,
						this.getHeight() / 2.0f + 10.0f,
						btnWidth, 60.0f,
						btnWidth / 2.0f, 30.0f);
			} else {
				// With a title, the button's centre sits btnWidth/2 + 19 from the right edge,
				// which leaves a 19-unit margin if the pivot is centred.
				this.buttonView.setBounds(this.getWidth() - 19.0f - btnWidth / 2.0f,
						this.getHeight() / 2.0f + 10.0f,
						btnWidth, 60.0f,
						btnWidth / 2.0f, 30.0f);
			}

			// State 0 takes the panel out of spinner mode even when there is no title.
			this.buttonView.setState(0);
		} else {
			this.buttonView.setState(4);
		}

		// Calculate the origin
		if (this.titleSprite != null) {
			// The title is centred when the button is in state 4; otherwise its centre is 19 +
			// half its width from the left. With no title, titleX and titleY keep their old
			// values, which onStep does not use.
			if (this.buttonView.getState() == 4) {
				this.titleX = this.getWidth() / 2.0f;
				this.titleY = this.getHeight() / 2.0f + 10.0f;
			} else {
				this.titleX = 19.0f + this.titleSprite.getWidth() / 2.0f;
				this.titleY = this.getHeight() / 2.0f + 10.0f;
			}
		}
	}

	@Override
	public final void onClick(SpriteNode node) {
		// The callback may be null, in which case clicks are ignored.
		if (this.listener != null)
			this.listener.onButtonClicked();
	}

	public final void clearText() {
		// Restores spinner mode: the button goes to state 4 and the title is dropped.
		this.buttonView.setState(4);

		if (this.titleSprite != null) {
			this.titleSprite.release();
			this.titleSprite = null;
		}
	}

	@Override
	public final void destroy() {
		super.destroy();

		// Destroy sprite synchronously
		if (this.titleSprite != null) {
			// The title buffer is released after super.destroy(), and the field is nulled so a
			// repeated call skips it.
			this.titleSprite.release();
			this.titleSprite = null;
		}
	}

} // end of the class: IconSpinnerPanel
