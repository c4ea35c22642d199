/*
 * Holds a rectangle's left, top, right and bottom edges as public mutable floats.
 */
package com.valmefen.fituin.scene.fitting;

public final class Bounds {
	public float left, top, right, bottom;
}
