/*
 * Saves the shared image to the device gallery off the UI thread and shows a short toast when the
 * save succeeds.
 */
package com.valmefen.fituin.scene.stylebook;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.valmefen.fituin.R;

final class SaveImageTask extends AsyncTask<Void, Void, Object> {
    private Context context;
    private String imagePath;
    private String folder;
    private String fileName;

    SaveImageTask(ShareHelper helper, Context context, String imagePath,
                  String imagePathOriginal, String folderDataSaving) {
        this.context = context;
        this.imagePath = imagePath;
        // Folder and file name stay null, so saveImageToGallery picks a folder named after the app
        // in the public Pictures directory and a timestamped .jpg name.
        this.folder = null;
        this.fileName = null;
    }

    protected Object doInBackground(Void... params) {
        return ShareHelper.saveImageToGallery(
                context,
                imagePath,
                folder,
                fileName,
                false
        );
    }

    protected void onPostExecute(Object result) {
        // The result is the boxed boolean from saveImageToGallery; on false nothing is shown.
        if (((Boolean)result).booleanValue())
            Toast.makeText(context, context.getString(R.string.alert_stylebook_save), Toast.LENGTH_SHORT).show();
    }
}
