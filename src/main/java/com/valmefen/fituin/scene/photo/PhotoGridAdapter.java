/*
 * Maps a MediaStore image cursor onto list rows of three thumbnail buttons, in reverse cursor
 * order so the last cursor entry lands in the first cell. bindItem builds a GridRow with three
 * ThumbButtons the first time a row is needed and, on every bind, fills each button's ThumbItem
 * from the matching cursor row and asks ThumbnailLoader for its thumbnail. Column indexes come
 * from setCursor, which the constructor calls, so a new cursor must go through setCursor before it
 * is bound. Button clicks are passed on as item clicks.
 */
package com.valmefen.fituin.scene.photo;

import android.database.Cursor;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Media;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.view.ItemAdapter;
import com.valmefen.mcgraphics.view.SpriteClickListener;
import com.valmefen.mcgraphics.view.SpriteNode;
import com.valmefen.mcgraphics.view.StateListener;

public final class PhotoGridAdapter extends ItemAdapter
		implements SpriteClickListener, StateListener {
	private ThumbnailLoader loader;
	private RenderContext owner;
	private Cursor cursor;

	private int idColumn;
	private int dataColumn;
	private int orientationColumn;
	private int dateTakenColumn;
	private int dateModifiedColumn;

	public PhotoGridAdapter(RenderContext owner, Cursor cursor) {
		this.owner = owner;
		loader = new ThumbnailLoader(owner);

		setCursor(cursor);
	}

	@Override
	public final int getCount() {
		// Rows are rounded up: 7 images give ceil(7 / 3.0) = 3 rows, the last holding one image
		// and two empty cells.
		return cursor == null ? 0 : (int)Math.ceil(cursor.getCount() / 3.0F);
	}

	@Override
	public final Object getItem(int position) {
		return position;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final SpriteNode bindItem(int position, SpriteNode item) {
		if (cursor == null) {
			item = null;
		} else {
			if (item == null) {
				item = new GridRow(this, owner);
				// The row spans three 240-pixel cells; each button is placed at column * 240 +
				// 120, giving 120, 360 and 600, the middle of each cell.
				item.setRect(0.0F, 0.0F, 720.0F, 240.0F);
				for (int column = 0; column < 3; ++column) {
					ThumbButton button = new ThumbButton(owner, position * 3, 240, 240);
					button.setBounds(column * 240 + 120, 120.0F,
								   240.0F, 240.0F,
								   120.0F, 120.0F);
					button.setTag(new ThumbItem());
					button.setClickable(true);
					button.setClickListener(this);
					button.setStateListener(this);
					item.addChild(button, true);
				}
			}
			//한 줄에 3개씩, 커서의 마지막 항목부터 채운다
			for (int column = 0; column < 3; ++column) {
				// Trace with 10 images: row 0 takes cursor positions 9, 8, 7; row 3 takes 0, -1,
				// -2, and moveToPosition fails for the negative ones.
				int cursorPosition = cursor.getCount() - (position * 3 + column) - 1;
				ThumbButton button = (ThumbButton)item.getChild(column);
				if (cursor.moveToPosition(cursorPosition)) {
					button.setLayer(cursorPosition);
					button.setState(0);

					ThumbItem thumbItem = (ThumbItem)button.getTag();
					thumbItem.setId(cursor.getLong(idColumn));
					thumbItem.setData(cursor.getString(dataColumn));
					thumbItem.setOrientation(cursor.getInt(orientationColumn));
					thumbItem.setDateTaken(cursor.getLong(dateTakenColumn));
					thumbItem.setDateModified(cursor.getLong(dateModifiedColumn));
					thumbItem.setVideo(false);
					loadThumb(thumbItem, button);
				} else {
					// Cells with no cursor row get state 4, the same state ThumbButton sets after
					// releasing its sprite.
					button.setState(4);
				}
			}
		}
		return item;
	}

	private boolean loadThumb(ThumbItem thumbItem, ThumbButton button) {
		return loader != null ? loader.loadThumbnail(thumbItem, button, 200) : false;
	}

	public final void setCursor(Cursor cursor) {
		this.cursor = cursor;
		if (cursor != null) {
			// Indexes are read once per cursor; a cursor lacking one of these columns gives -1
			// here.
			idColumn = cursor.getColumnIndex(Media._ID);
			dataColumn = cursor.getColumnIndex(Media.DATA);
			orientationColumn = cursor.getColumnIndex(Media.ORIENTATION);
			dateTakenColumn = cursor.getColumnIndex(Media.DATE_TAKEN);
			dateModifiedColumn = cursor.getColumnIndex(ImageColumns.DATE_MODIFIED);
		}
	}

	/**
	 * Buttons without a ThumbItem are skipped.
	 */
	public final void reloadThumb(ThumbButton media) {
		if (media.getItem() != null) {
			loadThumb(media.getItem(), media);
		}
	}

	public final void clearCache() {
		loader.release();
	}

	@Override
	public final void onClick(SpriteNode node) {
		// Position and id are always 0, so a listener has to use the clicked node (its ThumbItem
		// tag) to tell which photo was chosen.
		notifyItemClick(node, 0, 0L);
	}
}
