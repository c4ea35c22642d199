package com.valmefen.fituin.scene.camera;

import com.valmefen.fituin.fitting.PulseButton;
import com.valmefen.mcgraphics.RenderContext;

/**
 * Top-bar button of the camera overlay; CameraScene takes a picture with it, as with the capture button.
 */
final class ShutterButton extends PulseButton {
	ShutterButton(CameraScene scene, RenderContext context, int layer, float x, float y, float width, float height) {
		super(context, layer, x, y, width, height);
	}
}
