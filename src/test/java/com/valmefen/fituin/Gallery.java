/*
 * Test content provider that answers every query with one row. Thumbnail queries, meaning any path
 * containing "thumbnails", get a single DATA column holding path, and other queries get one image
 * row built from the requested projection. Writes change nothing and return null or 0.
 */
package com.valmefen.fituin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

/** The device's gallery as the photo grid reads it: one photo, its own thumbnail. */
public final class Gallery extends ContentProvider {
    /**
     * Set by tests before the grid queries; both the image and its thumbnail point to this file.
     */
    public static String path;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        if (uri.getPath().contains("thumbnails")) {
            MatrixCursor thumbs = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
            thumbs.addRow(new Object[] { path });
            return thumbs;
        }
        MatrixCursor images = new MatrixCursor(projection);
        Object[] row = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            String column = projection[i];
            // _ID reads 1, DATA reads path, ORIENTATION reads 0 and any other requested column
            // reads 1000.
            row[i] = column.equals(MediaStore.Images.Media._ID) ? 1L : column.equals(MediaStore.Images.Media.DATA) ? path
                    : column.equals(MediaStore.Images.Media.ORIENTATION) ? 0 : 1000L;
        }
        images.addRow(row);
        return images;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
