package com.valmefen.fituin.scene.camera;

import com.valmefen.fituin.fitting.PulseButton;
import com.valmefen.mcgraphics.RenderContext;

/**
 * Second top-bar button of the camera overlay; CameraScene uses it to switch between the cameras.
 */
final class SwitchButton extends PulseButton {
	SwitchButton(CameraScene scene, RenderContext context, int layer, float x, float y, float width, float height) {
		super(context, layer, x, y, width, height);
	}
}
