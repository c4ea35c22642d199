/*
 * Keeps the renderer's orientation field set to the latest known device orientation in degrees,
 * ignoring unknown readings so the last value stays.
 */
package com.valmefen.mcgraphics;

import android.content.Context;
import android.view.OrientationEventListener;

final class OrientationTracker extends OrientationEventListener {
	private SceneRenderer owner;

	public OrientationTracker(SceneRenderer owner, Context context) {
		super(context);

		this.owner = owner;
	}

	@Override
	public void onOrientationChanged(int orientation) {
		if (orientation == ORIENTATION_UNKNOWN) {
			return;
		}

		owner.orientation = orientation;
	}
}
