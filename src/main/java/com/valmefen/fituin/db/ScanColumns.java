package com.valmefen.fituin.db;

/**
 * The eight body point columns of model_scan, x then y per point, in table order.
 */
public final class ScanColumns {
	public static final String[] COLUMNS = { "_pt0x", "_pt0y", "_pt1x", "_pt1y", "_pt2x", "_pt2y",
			"_pt3x", "_pt3y", "_pt4x", "_pt4y", "_pt5x", "_pt5y", "_pt6x", "_pt6y", "_pt7x", "_pt7y" };
}
