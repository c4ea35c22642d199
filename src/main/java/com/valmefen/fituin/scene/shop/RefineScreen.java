/*
 * A header bar with a refine button and a four-tab collection panel that collapses into a single
 * title when the bar gets short. setBounds scales and places everything from the bottom edge and
 * animates between the full and collapsed layouts. selectTab highlights the chosen tab, reveals
 * its label, moves the yellow indicator, sets the title, and schedules the shared refreshTask to
 * hide the labels later. Tab clicks reach onClick, which derives the tab index from the button
 * layer and forwards the click to the outside listener. Detaching cancels the pending task.
 */
package com.valmefen.fituin.scene.shop;

import com.valmefen.fituin.R;
import com.valmefen.fituin.scene.tutorial.TutorialLabel;
import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.sprite.SpriteBatch;
import com.valmefen.mcgraphics.view.CgButton;
import com.valmefen.mcgraphics.view.SpriteClickListener;
import com.valmefen.mcgraphics.view.SpriteNode;
import com.valmefen.mcgraphics.view.TextButton;

public final class RefineScreen extends SpriteNode implements SpriteClickListener {

	/**
	 * Entry 4 is a blank title, used when no tab is selected (a negative position).
	 */
	private static final String[] collectionTitles = {
		"Women's collection", "Men's collection", "Girl's collection", "Boy's collection", " "
	};
	private static final int[] menuTextIds = {
		R.string.menu_women, R.string.menu_men, R.string.menu_girls, R.string.menu_boys
	};
	private TabButton[] tabButtons = new TabButton[4];
	/**
	 * Package-visible because TabRefreshTask reads these labels and TabButton reads selectedTab.
	 */
	TutorialLabel[] tabLabels = new TutorialLabel[4];
	/**
	 * A single task instance is shared, so every cancelTask call removes the same pending post.
	 */
	private Runnable refreshTask = new TabRefreshTask(this);
	int selectedTab = 0;
	private boolean hintShown = false;

	private SpriteClickListener listener;
	private SpriteBatch textures;
	private TextButton refineButton;
	private SpriteNode panel;
	private SpriteNode indicator;
	private TextButton titleLabel;
	/**
	 * Delays only the first label reveal by 500 ms, because selectTab sets this to zero after its
	 * first call.
	 */
	private long animDelay = 500;

	public RefineScreen(RenderContext context, int flags, SpriteClickListener handler) {
		super(context);

		selectedTab = 0;
		listener = handler;
		textures = context.getTextureBank();

		refineButton = new TextButton(context, 1, 0, 0, 180, 60, 0, 30);
		refineButton.setText(getContext().getString(R.string.menu_shop_refine), 33);
		refineButton.setTextColor(1, 1, 1, 1);
		refineButton.setImage(textures.getSprite(123));
		refineButton.setImageScale(0.8f);
		refineButton.setImageColor(1, 1, 1, 1);
		// The offset depends on the rendered text width, so it must follow setText.
		refineButton.setImageOffset(90 - refineButton.getTextSprite().getWidth() / 2 + 3, 0);
		refineButton.setTextOffset(15, 0);
		refineButton.setStateColor(CgButton.ButtonState.NORMAL, 0, 0, 0, 1);
		refineButton.setStateColor(CgButton.ButtonState.PRESSED, 0.2f, 0.2f, 0.2f, 1);
		refineButton.setCornerRadius(5);
		refineButton.setPressedScale(0.84f);
		// State 4 is the state setBounds treats as hidden, so the first tall layout animates the
		// button in.
		refineButton.setState(4);
		refineButton.setClickListener(listener);
		refineButton.setEnabled(true);
		addChild(refineButton, true);

		panel = new SpriteNode(context, 0, 0, 360, 96, 180, 48);
		addChild(panel, true);
		panel.setState(4);

		// Uses the same x formula as the tabs, which puts tabs 0 to 3 at -108, -36, 36 and 108
		// inside the 360-wide panel.
		indicator = new SpriteNode(context, (selectedTab + 1) * 360 / 5 - 180, 48, 64, 4, 32, 4);
		indicator.setBackgroundColor(1, 206f / 255, 52f / 255, 1);
		panel.addChild(indicator, true);

		for(int i = 0; i < 4; i++) {
			// Layers start at 2, so onClick and TabButton recover the tab index as layer minus 2.
			tabButtons[i] = new TabButton(this, context, i + 2, 0, 0, 80, 80, 40, 40);
			tabButtons[i].setImage(textures.getSprite(95 + i));
			tabButtons[i].setImageColor(1, 1, 1, 0.7f);
			tabButtons[i].setClickListener(this);
			tabButtons[i].setEnabled(true);
			panel.addChild(tabButtons[i], true);
			tabLabels[i] = TutorialLabel.create(context, 0, 0, getContext().getString(menuTextIds[i]), 1, 0, 16, 4);
			tabLabels[i].setState(4);
			tabLabels[i].setBackgroundColor(1, 206f / 255, 52f / 255, 1);
			tabLabels[i].setTextColor(1, 1, 1, 1);
			addChild(tabLabels[i], true);
		}

		titleLabel = new TextButton(context, 0, 0, 0, 1, 1, 0.5f, 0.5f);
		titleLabel.setText(collectionTitles[0], 26);
		titleLabel.setTextColor(1, 206f / 255, 52f / 255, 1);
		titleLabel.setCornerRadius(0);
		titleLabel.setState(4);
		addChild(titleLabel, true);
	}

	@Override
	public final void setBounds(float left, float top, float right, float bottom, float originX, float originY) {
		super.setBounds(left, top, right, bottom, originX, originY);
		// Below this height the tab bar collapses into the title
		if(bottom < 67.2f) {
			// Acts only while the refine button is in state 0, so repeated calls during a collapse
			// do not restart the hide animations.
			if(refineButton.getState() == 0) {
				refineButton.hideAnimated(100, 0);
				panel.hideAnimated(250, 0);
				// The collapsed title appears only after showHint has been called.
				if(hintShown) {
					titleLabel.showAnimated(250, 0);
				}
				for(int i = 0; i < tabLabels.length; i++) {
					tabLabels[i].hideAnimated(150, 0);
				}
				getRenderContext().cancelTask(refreshTask);
			}
		}
		else if(refineButton.getState() == 4) {
			refineButton.showAnimated(100, 0);
			panel.showAnimated(100, 0);
			titleLabel.hideAnimated(100, 0);
		}

		// Example: bottom 96 gives scale 1, and bottom 48 gives scale 0.5 and a title scale of
		// 1.25.
		float scale = bottom / 96;
		refineButton.setLocation(15, bottom / 2);
		refineButton.setScaleImmediate(scale);
		panel.setLocation(getWidth() / 2, bottom / 2);
		panel.setScaleImmediate(scale);

		for(int i = 0; i < 4; i++) {
			tabButtons[i].setLocation((i + 1) * 360 / 5 - 180, 0);
			// Labels sit 130 above their tab's screen position, so they are placed after the tabs
			// are moved.
			tabLabels[i].setLocation(tabButtons[i].getScreenX(), tabButtons[i].getScreenY() - 130);
		}
		// A negative selectedTab means no tab is selected, and the indicator is left where it is.
		if(selectedTab >= 0) {
			indicator.setPosition(tabButtons[selectedTab].getX(), 48, false);
		}

		float titleY = bottom / 2;
		// Keeps the title's lower edge at least 10 above bottom. For example, bottom 40 with a
		// 40-high text moves titleY from 20 to 10.
		if(titleY + titleLabel.getTextSprite().getHeight() / 2 > bottom - 10) {
			titleY = bottom - titleLabel.getTextSprite().getHeight() / 2 - 10;
		}
		titleLabel.setLocation(getWidth() / 2, titleY);
		titleLabel.setScaleImmediate(Math.max(1, scale / 2 + 1));
	}

	@Override
	protected final void onDetached(SpriteNode parent) {
		super.onDetached(parent);
		// Cancelling here keeps a pending refresh from running after the screen is destroyed.
		destroy();
		getRenderContext().cancelTask(refreshTask);
	}

	/**
	 * A negative position clears every tab's highlight and label, shows the blank title and hides
	 * the indicator.
	 */
	public final void selectTab(int position) {
		selectedTab = position;
		for(int i = 0; i < tabButtons.length; i++) {
			if(i == position) {
				tabButtons[i].setImageColor(1, 206f / 255, 52f / 255, 1);
				tabButtons[i].setScale(1.25f, false);
				tabLabels[i].showAnimated(200, animDelay);
			}
			else {
				tabButtons[i].setImageColor(1, 1, 1, 0.7f);
				tabButtons[i].setScale(1.0f, false);
				tabLabels[i].hideAnimated(150, 0);
			}
		}
		if(position >= 0) {
			titleLabel.setText(collectionTitles[position], 26);
			indicator.setPosition(tabButtons[position].getX(), 48, false);
		}
		else {
			titleLabel.setText(collectionTitles[4], 26);
		}
		indicator.setState(position < 0 ? 4 : 0);
		// Cancelling before posting leaves only one pending hide. A revealed label therefore stays
		// up for 1.5 s after its reveal delay.
		getRenderContext().cancelTask(refreshTask);
		getRenderContext().postDelayed(refreshTask, 1500 + animDelay);
		animDelay = 0;
	}

	@Override
	public final void onClick(SpriteNode originator) {
		// The listener runs after selectedTab is updated but before the tab visuals change.
		selectedTab = originator.getLayer() - 2;
		if(listener != null) {
			listener.onClick(originator);
		}
		selectTab(selectedTab);
	}

	public final TextButton getRefineButton() {
		return refineButton;
	}

	public final void showHint() {
		hintShown = true;
	}

	/**
	 * Drops the delayed post and queues the task with postToGl without the delay, so the labels
	 * are hidden without waiting.
	 */
	public final void stopUpdates() {
		getRenderContext().cancelTask(refreshTask);
		getRenderContext().postToGl(refreshTask);
	}
}
