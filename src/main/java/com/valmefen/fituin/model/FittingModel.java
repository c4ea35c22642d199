package com.valmefen.fituin.model;

import android.graphics.PointF;

import java.util.ArrayList;

/**
 * A model to dress: its image, gender and body points. Storage type 0 is a bundled image under
 * the assets folder model_source/; any other type is a user photo under the app's external
 * files folder model/.
 */
public class FittingModel {
	/**
	 * The bundled models: name, gender, image file (300x600 px), server model number, half
	 * shoulder width in px. The body points are in the image's pixels.
	 */
	private static final Object[][] BUNDLED = { { "Woman", 0, "model_women.png", 1L, 50 },
			{ "Man", 1, "model_men.png", 2L, 60 } };

	private int storageType;
	private String name;
	private int gender;
	private PointF[] points;
	private BodyPointSet scanItem;
	private String photoKey;
	private String fileName;
	private long modelNo;
	private long closetSeq;

	public static ArrayList<FittingModel> getBundledModels() {
		ArrayList<FittingModel> models = new ArrayList<FittingModel>();
		for (Object[] b : BUNDLED) {
			int half = (Integer) b[4];
			BodyPointSet scan = new BodyPointSet();
			scan.setPath("model_source/" + b[2]);
			scan.setWidth(300);
			scan.setHeight(600);
			scan.setAccuracy(100);
			scan.setFace(110, 30, 190, 110);
			scan.setPoint(0, 150 - half, 130);
			scan.setPoint(1, 150 + half, 130);
			scan.setPoint(2, 115, 310);
			scan.setPoint(3, 185, 310);
			scan.setPoint(4, 130, 580);
			scan.setPoint(5, 170, 580);
			scan.setPoint(6, 135, 65);
			scan.setPoint(7, 165, 65);

			FittingModel model = new FittingModel();
			model.setName((String) b[0]);
			model.setGender((Integer) b[1]);
			model.setFileName((String) b[2]);
			model.modelNo = (Long) b[3];
			model.setScanItem(scan);
			model.setPoints(scan.getPoints());
			models.add(model);
		}
		return models;
	}

	public int getStorageType() {
		return storageType;
	}

	public void setStorageType(int storageType) {
		this.storageType = storageType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 0 women, 1 men, 2 girl, 3 boy.
	 */
	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public PointF[] getPoints() {
		return points;
	}

	public void setPoints(PointF[] points) {
		this.points = points;
	}

	public BodyPointSet getScanItem() {
		return scanItem;
	}

	public void setScanItem(BodyPointSet scanItem) {
		this.scanItem = scanItem;
	}

	/**
	 * The file name of the full photo of a user model.
	 */
	public void setPhotoKey(String photoKey) {
		this.photoKey = photoKey;
	}

	public String getPhotoKey() {
		return photoKey;
	}

	/**
	 * The image shown for the model in lists: the bundled image, or a user model's thumbnail.
	 */
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * The server's number for the model; 0 for user models.
	 */
	public long getModelNo() {
		return modelNo;
	}

	public long getClosetSeq() {
		return closetSeq;
	}
}
