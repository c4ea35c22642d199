package com.valmefen.mcgraphics.sprite;

/** Constants of the line shapes. */
public final class ShapeConstant {

	public enum LineType {
		Solid, Dash
	}
}
