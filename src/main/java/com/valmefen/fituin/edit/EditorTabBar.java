/*
 * Builds a translucent strip 120 units tall along the bottom edge of the header node, with three
 * checkable icon-and-label TextButtons in equal-width columns. Each button sends its clicks back
 * to this bar, which passes the clicked button's layer to the OptionListener. The bar starts fully
 * transparent, and its show and hide animations slide it up from below its resting y and back down
 * again.
 */
package com.valmefen.fituin.edit;

import com.valmefen.fituin.R;
import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.animation.AnimationBuilder;
import com.valmefen.mcgraphics.sprite.SpriteBatch;
import com.valmefen.mcgraphics.view.SpriteClickListener;
import com.valmefen.mcgraphics.view.SpriteNode;
import com.valmefen.mcgraphics.view.TextButton;

public final class EditorTabBar extends SpriteNode implements SpriteClickListener {
	
	/**
	 * labelIds, iconIds and optionIds are parallel arrays indexed by tab position, and items takes
	 * its length from labelIds. The other two arrays must be at least as long, or the loop in the
	 * constructor throws ArrayIndexOutOfBoundsException.
	 */
	private static final int[] labelIds = new int[] {
		R.string.editor_color,
		R.string.editor_modelfy,
		R.string.editor_face
	};
	
	private static final int[] iconIds = new int[] {
		141, 138, 140
	};
	
	private static final int[] optionIds = new int[] {
		0, 1, 2
	};
	
	private SpriteBatch sprites;
	
	private TextButton[] items = new TextButton[labelIds.length];
	
	private OptionListener listener;
	
	public EditorTabBar(RenderContext renderContext, SpriteNode headerNode, OptionListener listener) {
		// The y of header height minus 120 pins the strip to the header's bottom edge at full
		// width; a header 1920 tall puts the bar at y 1800.
		super(renderContext, 0, headerNode.getHeight() - 120, headerNode.getWidth(), 120);
		
		this.listener = listener;
		
		sprites = renderContext.getTextureBank();
		
		setBackgroundColor(0.13333334f, 0.13333334f, 0.13333334f, 0.9f);
		// The bar starts invisible, and the show animation's alpha of 1 is what makes it visible.
		setAlphaImmediate(0.0f);
		// The y goes from getY()+130, one bar height plus 10, down to getY(), so the bar starts
		// just past its own height from where it rests.
		setShowAnimation(new AnimationBuilder(renderContext).move(0, 0,
				getY() + 120 + 10, getY() + 0)
				.scale(0.5f, 1.0f).alpha(1.0f, 1.0f).setDuration(150).setDelay(100));
		setHideAnimation(new AnimationBuilder(renderContext).move(0, 0,
				getY() + 0, getY() + 120 + 10)
				.scale(1.0f, 0.5f).setDuration(300).setDelay(0));
		
		float py = 60;
		// Each tab gets a third of the width: at width 1080, w is 360 and the tab centres fall at
		// 180, 540 and 900.
		float w = getWidth() / items.length, h = 120;
		
		for(int i = 0; i < items.length; ++i) {
			items[i] = new TextButton(renderContext, optionIds[i], (i * w) + w / 2, py, w, h,
					w / 2, 60);
			items[i].setInset(0);
			items[i].setImage(sprites.getSprite(iconIds[i]));
			items[i].setText(getContext().getString(labelIds[i]), 26);
			items[i].setImageOffset(0, -20);
			items[i].setTextOffset(0, 35);
			items[i].setCheckable(true);
			items[i].setClickListener(this);
			addChild(items[i], true);
		}
		
		// Only the first tab is given a 1.2 zoom at construction, and nothing in this class
		// changes the zoom on click.
		items[0].setZoom(1.2f);
	}
	
	@Override
	protected void onStep(float a) {
		// Sets all four channels to a so the divider sprite drawn next fades along with the bar.
		getRenderContext().setColor(a, a, a, a);
		
		sprites.getSprite(8).drawScaled(getWidth() / 2, 0, getWidth() / 32, -1);
	}
	
	@Override
	public void onClick(SpriteNode sender) {
		// With a null listener, clicks are dropped.
		if(listener != null) {
			listener.onOptionSelected(sender.getLayer());
		}
	}
}
