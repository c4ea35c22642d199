package com.valmefen.fituin.exif;

import java.util.HashMap;

/**
 * The numeric (SHORT and LONG) entries of the first IFD of a JPEG's EXIF block. A JPEG without a
 * readable EXIF block gives no entries.
 */
public class ExifReader {
	public static final int orientationTag = 0x0112;

	private final HashMap<Integer, ExifTag> ifd0 = new HashMap<Integer, ExifTag>();
	private byte[] data;
	private boolean little;

	public ExifReader(byte[] jpeg) {
		data = jpeg;
		try {
			int pos = 2;
			while (pos + 4 <= data.length && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) {
				int marker = u16(pos, false);
				if (marker == 0xffe1 && new String(data, pos + 4, 4, "US-ASCII").equals("Exif")) {
					readIfd0(pos + 10);
					break;
				}
				if ((marker & 0xff00) != 0xff00 || marker == 0xffda) {
					break;
				}
				pos += 2 + u16(pos + 2, false);
			}
		} catch (Exception e) {
			ifd0.clear();
		}
		data = null;
	}

	private void readIfd0(int tiff) {
		little = data[tiff] == 'I';
		int ifd = tiff + u32(tiff + 4);
		int count = u16(ifd, little);
		for (int i = 0; i < count; i++) {
			int entry = ifd + 2 + i * 12;
			int type = u16(entry + 2, little);
			int n = u32(entry + 4);
			int size = type == 3 ? 2 : type == 4 ? 4 : 0;
			if (size == 0 || n <= 0 || n > 64) {
				continue;
			}
			int at = n * size <= 4 ? entry + 8 : tiff + u32(entry + 8);
			int[] values = new int[n];
			for (int k = 0; k < n; k++) {
				values[k] = size == 2 ? u16(at + k * 2, little) : u32(at + k * 4);
			}
			ifd0.put(u16(entry, little), new ExifTag(values));
		}
	}

	private int u16(int at, boolean littleEndian) {
		int a = data[at] & 0xff, b = data[at + 1] & 0xff;
		return littleEndian ? a | b << 8 : a << 8 | b;
	}

	private int u32(int at) {
		return little ? u16(at, true) | u16(at + 2, true) << 16 : u16(at, false) << 16 | u16(at + 2, false);
	}

	/**
	 * The IFD a tag is kept in: every tag read here is in IFD 0.
	 */
	public int getDefaultIfd(int tag) {
		return 0;
	}

	/**
	 * The entry, or null when the JPEG has none.
	 */
	public ExifTag getTag(int tag, int ifd) {
		return ifd == 0 ? ifd0.get(tag) : null;
	}

	/**
	 * The clockwise rotation that shows an image of this EXIF orientation upright.
	 */
	public static int orientationToDegrees(short orientation) {
		switch (orientation) {
		case 6:
			return 90;
		case 3:
			return 180;
		case 8:
			return 270;
		default:
			return 0;
		}
	}
}
