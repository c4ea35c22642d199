/*
 * Redirects an Android text field's drawing into a bitmap so the renderer can show it as a sprite.
 * onDraw clears the bitmap, draws the text into it and marks it dirty. getSnapshot uploads the
 * bitmap into a CircleSprite texture only when it is dirty, and because both lock on this object,
 * an upload never overlaps a draw into the bitmap. The show, hide and keyboard calls are posted to
 * the UI thread through the engine.
 */
package com.valmefen.fituin.fitting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.valmefen.fituin.scene.profile.CircleSprite;
import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.sprite.Sprite;
import com.valmefen.mcgraphics.texture.BitmapTexture;

/**
 * EditText that also draws itself into an offscreen bitmap,
 * so its content can be shown as a sprite.
 */
public final class SnapshotEditText extends EditText {
	
	private RenderContext engine;
	private Bitmap snapshot;
	private Canvas snapshotCanvas;
	private CircleSprite snapshotSprite;
	private boolean snapshotDirty;
	
	public SnapshotEditText(RenderContext engine) {
		super(engine.getContext());
		this.engine = engine;
		snapshotCanvas = new Canvas();
	}
	
	public final void showInput() {
		// The bitmap is sized from the view's current width and height, so the view must already
		// have a non-zero size. It is recreated after a release.
		if (snapshot == null || snapshot.isRecycled()) {
			snapshot = Bitmap.createBitmap(getWidth(), getHeight(),
					Bitmap.Config.ARGB_8888);
			snapshotCanvas.setBitmap(snapshot);
		}
		engine.runOnUiThread(new Runnable() {
			public final void run() {
				setText("");
				setVisibility(View.VISIBLE);
				requestFocus();
			}
		});
	}
	
	public final void hideInput() {
		engine.runOnUiThread(new Runnable() {
			public final void run() {
				clearFocus();
				setVisibility(View.GONE);
				((InputMethodManager) getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(getWindowToken(), 0);
			}
		});
	}
	
	public final void dismissKeyboard() {
		engine.runOnUiThread(new Runnable() {
			public final void run() {
				clearFocus();
				((InputMethodManager) getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(getWindowToken(), 0);
			}
		});
	}
	
	public final Sprite getSnapshot() {
		// The dirty flag is checked without the lock to skip the common case, then again under the
		// lock. The method returns null until a bitmap exists and has been drawn.
		if (snapshotDirty) {
			synchronized (this) {
				if (snapshotDirty) {
					if (snapshotSprite == null) {
						if (snapshot == null)
							return null;
						snapshotSprite = CircleSprite.create(engine, "SNAPSHOT_EDITTEXT", snapshot);
					}
					((BitmapTexture) snapshotSprite.getImageData()).update(snapshot);
					snapshotDirty = false;
				}
			}
		}
		return snapshotSprite;
	}
	
	/**
	 * After a release, showInput or onDraw creates a new bitmap and getSnapshot a new sprite.
	 */
	public final void releaseSnapshot() {
		if (snapshotSprite != null) {
			snapshotSprite.release();
			snapshotSprite = null;
		}
		if (snapshot != null && !snapshot.isRecycled())
			snapshot.recycle();
		snapshot = null;
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		synchronized (this) {
			if (snapshot == null || snapshot.isRecycled()) {
				snapshot = Bitmap.createBitmap(getWidth(), getHeight(),
						Bitmap.Config.ARGB_8888);
				snapshotCanvas.setBitmap(snapshot);
			}
			// CLEAR mode wipes the previous pixels, alpha included, and the text goes only into
			// the bitmap, not the canvas passed in.
			snapshotCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			super.onDraw(snapshotCanvas);
			snapshotDirty = true;
		}
	}
	
}
