package com.valmefen.fituin.scene.photo;

import android.provider.MediaStore;

/**
 * One image of the device's gallery (a MediaStore row), the tag of its ThumbButton.
 */
public final class ThumbItem {
	private long id;
	private String path;
	private int orientation;
	private long dateTaken;
	private long dateModified;
	private boolean video;
	private boolean failed;
	private int width;
	private int height;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * The image file.
	 */
	public String getPath() {
		return path;
	}

	public void setData(String path) {
		this.path = path;
	}

	/**
	 * The rotation in degrees that shows the image upright.
	 */
	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public void setDateTaken(long dateTaken) {
		this.dateTaken = dateTaken;
	}

	public void setDateModified(long dateModified) {
		this.dateModified = dateModified;
	}

	public boolean isVideo() {
		return video;
	}

	public void setVideo(boolean video) {
		this.video = video;
	}

	/**
	 * Set once its thumbnail could not be made; it is not tried again.
	 */
	public boolean isFailed() {
		return failed;
	}

	public void setFailed(boolean failed) {
		this.failed = failed;
	}

	/**
	 * The content URI of the image.
	 */
	public String getUrl() {
		return MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + id;
	}

	/**
	 * The image size when the gallery reports it, else 0.
	 */
	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
