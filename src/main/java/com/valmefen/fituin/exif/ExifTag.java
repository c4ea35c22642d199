package com.valmefen.fituin.exif;

/**
 * The numeric values of one EXIF entry.
 */
public class ExifTag {
	private final int[] values;

	ExifTag(int[] values) {
		this.values = values;
	}

	public int[] getValues() {
		return values;
	}
}
