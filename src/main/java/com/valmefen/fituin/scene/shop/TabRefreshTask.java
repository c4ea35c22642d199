package com.valmefen.fituin.scene.shop;

final class TabRefreshTask implements Runnable {

	private RefineScreen screen;

	TabRefreshTask(RefineScreen owner) {
		screen = owner;
	}

	@Override
	public final void run() {
		// Hide any tab label that is still visible
		for(int i = 0; i < screen.tabLabels.length; i++) {
			// Only shown labels (state 0) are hidden, so a running hide is not restarted.
			if(screen.tabLabels[i].getState() == 0) {
				screen.tabLabels[i].hideAnimated(150, 0);
			}
		}
	}
}
