/*
 * Supplies the rows of a refine popup list as BrandButtons and sends every row click back to
 * RefinePopup.toggleItem. Mode 1 rows show a title with an icon sprite. Mode 0 rows show the brand
 * title followed by its product count. Items are read straight from the list passed in, by
 * position.
 */
package com.valmefen.fituin.scene.shop;

import android.graphics.Paint;

import com.valmefen.mcgraphics.view.CgButton;
import com.valmefen.mcgraphics.view.ItemAdapter;
import com.valmefen.mcgraphics.view.SpriteClickListener;
import com.valmefen.mcgraphics.view.SpriteNode;

import java.util.ArrayList;

final class RefineAdapter extends ItemAdapter implements SpriteClickListener {

	private RefinePopup popup;
	private final int mode;
	private final ArrayList<RefineItem> items;

	public RefineAdapter(RefinePopup outer, ArrayList list, int listMode) {
		popup = outer;
		items = list;
		mode = listMode;
	}

	@Override
	public final SpriteNode bindItem(int position, SpriteNode wrapper) {
		BrandButton contents;
		// Only a newly built button gets styling, the click listener and the mode-specific
		// offsets. A recycled wrapper keeps what it already has, so it must come from this adapter
		// in the same mode.
		if(wrapper == null) {
			contents = new BrandButton(popup, popup.getRenderContext(), 0, 0, 0, popup.getWidth() / 2, 100);
			contents.setStateColor(CgButton.ButtonState.PRESSED, 0.8f, 0.8f, 0.8f, 1.0f);
			contents.setTextAlign(Paint.Align.LEFT);
			contents.setTextColor(0.2f, 0.2f, 0.2f, 1.0f);
			contents.setCornerRadius(0.0f);
			contents.setClickListener(this);
			if(mode == 0) {
				contents.setTextOffset(20, 0);
			}
			else {
				contents.setImageColor(0.8f, 0.8f, 0.8f, 1.0f);
				contents.setImageScale(0.6f);
				contents.setImageOffset(36, 50);
				contents.setTextOffset(60, 0);
			}
		}
		else {
			contents = (BrandButton) wrapper;
		}
		// Layer and tag are reset on every bind, so a recycled button always reflects its new row.
		contents.setLayer(position);
		contents.setTag(items.get(position));
		if(mode == 1) {
			contents.setText(items.get(position).title, 26);
			// Rows 0 to 3 use sprites 95 to 98 at scale 0.8. From row 4 on the sprite index is
			// position + 6, so row 4 uses 10 and row 7 uses 13.
			if(position >= 4) {
				contents.setImage(popup.spriteBatch.getSprite(position + 10 - 4));
				contents.setImageScale(0.6f);
			}
			else {
				contents.setImage(popup.spriteBatch.getSprite(position + 95));
				contents.setImageScale(0.8f);
			}
			contents.highlighted = (position == 3);
		}
		else {
			RefineItem item = items.get(position);
			// Mode 0 needs a non-null brand on each item, and produces text like "Title (12)".
			contents.setText(item.title + " (" + item.brand.BRAND_PRD_CNT + ")", 26);
		}
		return contents;
	}

	@Override
	public final void onClick(SpriteNode sender) {
		popup.toggleItem(sender);
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// Row ids are simply the positions.
		return position;
	}
}
