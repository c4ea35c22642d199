/*
 * Shows a busy indicator as a full-design-size node whose child layer calls back into drawSpinner
 * every frame. The layer is placed at a requested rect's centre or at this node's centre.
 * drawSpinner fades a filled disc in and out, draws a ring that turns once every 1.8 s from a
 * dashed and a solid arc, and draws two mirrored sprites riding on the ring. onStart must run
 * before drawing because it fetches the sprite bank those two sprites come from.
 */
package com.valmefen.fituin.fitting;

import android.graphics.RectF;

import com.valmefen.fituin.R;
import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.sprite.ArcSprite;
import com.valmefen.mcgraphics.sprite.ShapeConstant;
import com.valmefen.mcgraphics.sprite.SpriteBatch;
import com.valmefen.mcgraphics.image.ImageData;

public final class LoadingSpinnerView extends com.valmefen.mcgraphics.view.SpriteNode
{
	private ImageData lineTexture;
	private ArcSprite solidArc;
	private ArcSprite dashArc;
	private LoadingSpinnerLayer overlay;
	private SpriteBatch arcSprite;
	private float alpha2, targetAlpha2;
	
	public LoadingSpinnerView(RenderContext context) {
		super(context);
		setRect(0, 0, getRenderContext().getDesignWidth(), getRenderContext().getDesignHeight());
		overlay = new LoadingSpinnerLayer(this, context);
		addChild(overlay, true);
		lineTexture = getRenderContext().getEventRouter().load(R.raw.dash_line_2);
		solidArc = new ArcSprite(context, lineTexture,
				44.5f + 2.5f, 20.0f, ShapeConstant.LineType.Solid);
		dashArc = new ArcSprite(context, lineTexture,
				44.5f + 2.5f, 20.0f, ShapeConstant.LineType.Dash);
	}
	
	/**
	 * A null rect puts the spinner at this node's centre; otherwise it goes to the rect's centre.
	 */
	public final void showAt(boolean show, RectF rect) {
		if (show) {
			if (rect == null)
				overlay.setLocation(getWidth()/2, getHeight()/2);
			else
				overlay.setLocation((rect.left + rect.width()/2), (rect.top + rect.height()/2));
			show();
		} else
			hide();
	}
	
	public final void drawSpinner(float alpha) {
		if (alpha <= 0.01f)
			return;
		// The disc's alpha moves a tenth of the way to its target each frame (1 in state 0, else
		// 0) and is capped by the frame alpha. Starting from 0 toward 1, it reads 0.1, then 0.19.
		if (getState() == 0) {
			targetAlpha2 = 1.0f;
		} else {
			targetAlpha2 = 0.0f;
		}
		alpha2 += (targetAlpha2 - alpha2) / 10.0f;
		if (alpha2 > alpha)
			alpha2 = alpha;
		long millis = getRenderContext().getElapsedTime();
		
		final float cr = 0xff/255.0f;
		final float cg = 0xce/255.0f;
		final float cb = 0x34/255.0f;
		float ca = 0.8f * alpha2;
		// The colour channels are premultiplied by the disc alpha.
		getRenderContext().setColor(cr*ca, cg*ca, cb*ca, ca);
		
		getRenderContext().fillCircle(0, 0, 75.0f);
		
		// t is the phase of an 1800 ms turn: at 450 ms, t is 0.25 and rad is π/2, so the offset
		// point is (0, 44.5).
		float t = (millis % 1800L) / 1800.0f;
		float rad = (float)((Math.PI * 2) * t);
		float offsetX = (float) (44.5f * Math.cos(rad));
		float offsetY = (float) (44.5f * Math.sin(rad));
				
		getRenderContext().setColor(alpha, alpha, alpha, alpha);
		// alternate between the dashed and the solid ring every 1.8 seconds
		if ((millis % 3600L) < 1800L) {
			dashArc.drawArc(0, 0, 0, t);
			solidArc.drawArc(0, 0, t, 1);
		} else {
			solidArc.drawArc(0, 0, 0, t);
			dashArc.drawArc(0, 0, t, 1);
		}
		// The spread angle swings between -10 and 25 degrees every 350 ms. The two mirrored
		// sprites open and close by it around the ring's tangent direction plus 10 degrees.
		float increaseOpAngle = (float) Math.abs(Math.cos(((millis % 350) / 350.0f) * Math.PI) * 35) - 10.0f;
		float targetOpAngle = (float) (90.0f + Math.toDegrees(rad) + 10.0f);
		
		arcSprite.getSprite(1).drawTransformed(offsetX, offsetY, -1.3f, -1.3f, -increaseOpAngle + targetOpAngle);
		arcSprite.getSprite(1).drawTransformed(offsetX, offsetY, -1.3f, 1.3f, increaseOpAngle + targetOpAngle);
	}
	
	@Override
	public final void onStart() {
		arcSprite = getRenderContext().getTextureBank();
		arcSprite.getSprite(2).setFrame(50*2+50, 50*2+50, 0.5f, 0.5f);
	}
	
}
