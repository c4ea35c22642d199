/*
 * Deletes one file on the background side of a CgAsyncTask; only the path given to the constructor
 * is kept. The task always reports true, whether the file was missing, deleted, or could not be
 * deleted.
 */
package com.valmefen.fituin.scene.fitting;

import com.valmefen.fituin.bean.StyleBookDetail;
import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.view.CgAsyncTask;

import java.io.File;

final class DeleteFileTask extends CgAsyncTask {
	private String filePath;

	public DeleteFileTask(FittingRoomScene scene, RenderContext context, StyleBookDetail styleBook, String filePath) {
		super(context);
		this.filePath = filePath;
	}

	@Override
	protected Object doInBackground(Object... params) {
		File deleteFile = new File(filePath);
		if (deleteFile.exists()) {
			deleteFile.delete();
		}

		return true;
	}
}
