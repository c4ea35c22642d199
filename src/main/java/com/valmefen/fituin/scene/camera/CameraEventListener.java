package com.valmefen.fituin.scene.camera;

import com.valmefen.mcgraphics.view.SpriteClickListener;

/**
 * Registered on the CameraHost while the camera is open; the host's clicks are its shutter.
 */
public interface CameraEventListener extends SpriteClickListener {
}
