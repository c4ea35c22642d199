package com.valmefen.fituin.scene.stylebook;

/**
 * Told when a style book image is opened full screen (StyleBookPanel).
 */
public interface StyleBookItemListener {

	void onImageClicked(ImageClickAnimation animation);
}
