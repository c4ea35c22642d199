package com.valmefen.fituin.scene.tutorial;

import com.valmefen.mcgraphics.view.SpriteNode;

/**
 * The owner of a tutorial: it names the nodes the tutorial points at and hears when it is closed.
 */
public interface TutorialListener {
	SpriteNode getTutorialView(int group, int index);

	void onTutorialDismissed();
}
