package com.valmefen.fituin.scene.camera;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.view.CgButton;

/**
 * The big capture button of the photo box. It opens the camera; while the camera is open its
 * clicks go to the registered CameraEventListener and it shows the shutter.
 */
public class CameraHost extends CgButton {
	private CameraEventListener eventListener;

	public CameraHost(RenderContext context, int layer, float x, float y, float size) {
		super(context, layer, x, y, size, size, size / 2, size / 2);
		setImage(context.getTextureBank().getSprite(136));
	}

	public void setCameraMode(boolean cameraMode) {
		setImage(getRenderContext().getTextureBank().getSprite(cameraMode ? 137 : 136));
	}

	public void setCameraEventListener(CameraEventListener listener) {
		eventListener = listener;
	}

	@Override
	protected void dispatchClick() {
		if (eventListener != null) {
			eventListener.onClick(this);
		} else {
			super.dispatchClick();
		}
	}
}
