/*
 * Wraps a popup's hide call in a Runnable, so hiding can be queued as a task.
 */
package com.valmefen.mcgraphics;

import com.valmefen.mcgraphics.view.PopupScene;

final class HidePopupTask implements Runnable {
	private final PopupScene popup;

	HidePopupTask(PopupScene popup) {
		this.popup = popup;
	}

	@Override
	public void run() {
		popup.hide();
	}
}
