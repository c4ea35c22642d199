package com.valmefen.fituin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.PointF;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valmefen.fituin.bean.Product;
import com.valmefen.fituin.model.BodyPointSet;
import com.valmefen.fituin.model.FittingModel;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The app's local database: body points found on photos (model_scan), the user's models (model)
 * and the garments cut out by the user (closet, each product kept as JSON).
 */
public class ScanDatabaseHelper extends SQLiteOpenHelper {
	private static final String[] CATEGORIES = { "AF", "AM", "CF", "CM" };
	private static final String[] SUB_CATEGORIES = { "TOP", "BOTTOM", "DRESS", "OUTER", "BAG", "ACC", "ETC" };

	public ScanDatabaseHelper(Context context) {
		super(context, "fituin.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder points = new StringBuilder();
		for (String column : ScanColumns.COLUMNS) {
			points.append(", ").append(column).append(" REAL");
		}
		db.execSQL("CREATE TABLE model_scan (_id INTEGER PRIMARY KEY AUTOINCREMENT, _type INTEGER, _source INTEGER, "
				+ "_path TEXT UNIQUE, _width INTEGER, _height INTEGER, _degrees INTEGER, _check_key TEXT, "
				+ "_face_l REAL, _face_t REAL, _face_r REAL, _face_b REAL" + points + ")");
		db.execSQL("CREATE TABLE model (_id INTEGER PRIMARY KEY AUTOINCREMENT, _name TEXT, _gender INTEGER, "
				+ "_storage INTEGER, _file TEXT, _photo TEXT, _scan_id INTEGER)");
		db.execSQL("CREATE TABLE closet (_id INTEGER PRIMARY KEY AUTOINCREMENT, _no INTEGER UNIQUE, _data TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Stores the points of a photo, replacing the row of the same path, and returns the row id.
	 */
	public long save(BodyPointSet set) {
		ContentValues values = new ContentValues();
		values.put("_type", set.getType());
		values.put("_source", set.getSource());
		values.put("_path", set.getPath());
		values.put("_width", set.getWidth());
		values.put("_height", set.getHeight());
		values.put("_degrees", set.getDegrees());
		values.put("_check_key", set.getCheckKey());
		values.put("_face_l", set.getFace().left);
		values.put("_face_t", set.getFace().top);
		values.put("_face_r", set.getFace().right);
		values.put("_face_b", set.getFace().bottom);
		for (int i = 0; i < 8; i++) {
			PointF p = set.getPoint(i);
			values.put(ScanColumns.COLUMNS[i << 1], p.x);
			values.put(ScanColumns.COLUMNS[(i << 1) + 1], p.y);
		}

		SQLiteDatabase db = getWritableDatabase();
		long id = db.insertWithOnConflict("model_scan", null, values, SQLiteDatabase.CONFLICT_IGNORE);
		if (id == -1) {
			// The path is stored already: the row is updated in place, so models keep its id.
			String[] args = { set.getPath() };
			db.update("model_scan", values, "_path=?", args);
			Cursor cursor = db.rawQuery("select _id from model_scan where _path=?", args);
			if (cursor.moveToFirst()) {
				id = cursor.getLong(0);
			}
			cursor.close();
		}
		return id;
	}

	/**
	 * The bundled models first, then the user's models in the order they were saved.
	 */
	public ArrayList<FittingModel> loadModels() {
		ArrayList<FittingModel> models = FittingModel.getBundledModels();
		Cursor c = getReadableDatabase().rawQuery("select m._name, m._gender, m._storage, m._file, m._photo, s.* "
				+ "from model m join model_scan s on s._id = m._scan_id order by m._id", null);
		while (c.moveToNext()) {
			BodyPointSet scan = new BodyPointSet();
			scan.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
			scan.setType(c.getInt(c.getColumnIndexOrThrow("_type")));
			scan.setSource(c.getInt(c.getColumnIndexOrThrow("_source")));
			scan.setPath(c.getString(c.getColumnIndexOrThrow("_path")));
			scan.setWidth(c.getInt(c.getColumnIndexOrThrow("_width")));
			scan.setHeight(c.getInt(c.getColumnIndexOrThrow("_height")));
			scan.setDegrees(c.getInt(c.getColumnIndexOrThrow("_degrees")));
			scan.setCheckKey(c.getString(c.getColumnIndexOrThrow("_check_key")));
			scan.setFace(c.getDouble(c.getColumnIndexOrThrow("_face_l")), c.getDouble(c.getColumnIndexOrThrow("_face_t")),
					c.getDouble(c.getColumnIndexOrThrow("_face_r")), c.getDouble(c.getColumnIndexOrThrow("_face_b")));
			int point = c.getColumnIndexOrThrow(ScanColumns.COLUMNS[0]);
			for (int i = 0; i < 8; i++) {
				scan.setPoint(i, c.getDouble(point + (i << 1)), c.getDouble(point + (i << 1) + 1));
			}

			FittingModel model = new FittingModel();
			model.setName(c.getString(0));
			model.setGender(c.getInt(1));
			model.setStorageType(c.getInt(2));
			model.setFileName(c.getString(3));
			model.setPhotoKey(c.getString(4));
			model.setScanItem(scan);
			model.setPoints(scan.getPoints());
			models.add(model);
		}
		c.close();
		return models;
	}

	/**
	 * Adds a garment the user cut out to the closet.
	 */
	public void insert(Product product) {
		ContentValues values = new ContentValues();
		values.put("_no", product.FT_PRD_NO);
		try {
			values.put("_data", new ObjectMapper().writeValueAsString(product));
		} catch (JsonProcessingException e) {
			return;
		}
		getWritableDatabase().insertWithOnConflict("closet", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * The garments of the closet, newest first.
	 */
	public ArrayList<Product> loadProducts() {
		ArrayList<Product> products = new ArrayList<Product>();
		ObjectMapper mapper = new ObjectMapper();
		Cursor c = getReadableDatabase().rawQuery("select _data from closet order by _id desc", null);
		while (c.moveToNext()) {
			try {
				products.add(mapper.readValue(c.getString(0), Product.class));
			} catch (IOException e) {
				// A row that no longer parses is left out.
			}
		}
		c.close();
		return products;
	}

	/**
	 * Stores a user model, or updates the row saved under oldFile (the model's file name before
	 * it was modified).
	 */
	public void saveModel(FittingModel model, String oldFile) {
		BodyPointSet scan = model.getScanItem();
		if (scan.getId() <= 0) {
			scan.setId(save(scan));
		}
		ContentValues values = new ContentValues();
		values.put("_name", model.getName());
		values.put("_gender", model.getGender());
		values.put("_storage", model.getStorageType());
		values.put("_file", model.getFileName());
		values.put("_photo", model.getPhotoKey());
		values.put("_scan_id", scan.getId());
		SQLiteDatabase db = getWritableDatabase();
		if (oldFile == null || db.update("model", values, "_file=?", new String[] { oldFile }) == 0) {
			db.insert("model", null, values);
		}
	}

	public void deleteModel(FittingModel model) {
		getWritableDatabase().delete("model", "_file=?", new String[] { model.getFileName() });
	}

	/**
	 * The product category (CATE) of a model gender: 0 women, 1 men, 2 girls, 3 boys.
	 */
	public static String getCategory(int gender) {
		return CATEGORIES[gender];
	}

	/**
	 * The product sub-category (SUBCATE) of an item type, in the order of the category tabs.
	 */
	public static String getSubCategory(int itemType) {
		return SUB_CATEGORIES[itemType];
	}
}
