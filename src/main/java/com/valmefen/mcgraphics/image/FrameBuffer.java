package com.valmefen.mcgraphics.image;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.texture.RenderTexture;

/** A render texture as the renderer sees the frame: bound with setRenderTarget, and a draw mode for the frame. */
public class FrameBuffer extends RenderTexture {
	public FrameBuffer(RenderContext context, String key, int width, int height) {
		super(context, key, width, height);
	}

	/** The draw mode the frame starts with (plain drawing). */
	public int getMode() {
		return 0;
	}
}
