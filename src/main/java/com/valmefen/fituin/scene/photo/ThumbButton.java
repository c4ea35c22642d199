/*
 * Grid cell button that draws a photo thumbnail from an uploaded texture, a video marker sprite
 * for video items, and a highlight overlay while highlighted, and it tilts with the list's scroll
 * speed. setBitmap turns a loaded bitmap into a texture and CenteredSprite and then shows the
 * button. onTick, which also runs from postUpdateTree and from a detaching GridRow, notifies any
 * pending ThumbnailTask, releases the sprite and sets state 4. update expects the parent to be a
 * row and the grandparent to be a CgListView.
 */
package com.valmefen.fituin.scene.photo;

import android.graphics.Bitmap;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.sprite.Sprite;
import com.valmefen.mcgraphics.image.ImageData;
import com.valmefen.mcgraphics.view.CgButton;
import com.valmefen.mcgraphics.view.CgListView;

import java.lang.ref.WeakReference;

public final class ThumbButton extends CgButton {

	/**
	 * A weak reference, so keeping a task here does not keep it alive once nothing else holds it.
	 */
	private WeakReference<ThumbnailTask> listenerRef;

	private CenteredSprite frame = null;
	private ImageData texture = null;
	private float pressLevel = 0;

	private ThumbItem item;

	public ThumbButton(RenderContext owner, int id, int width, int height) {
		super(owner, id);
		setBounds(0.0F, 0.0F, 240.0F, 240.0F, 120.0F, 120.0F);
		setHighlightSteps(10);
	}


	@Override
	protected final void onStep(float parentAlpha) {
		// pressLevel is the squared velocity from update; each unit darkens by 7%, e.g. pressLevel
		// 2 gives a colour factor of 0.86.
		float pressLevelAlpha = 1 - pressLevel * 0.07f;
		// item must be set through setItem before the first draw, since it is read here without a
		// null check.
		if (item.isVideo()) {
			getRenderContext().setColor(pressLevelAlpha * parentAlpha,
											pressLevelAlpha * parentAlpha,
											pressLevelAlpha * parentAlpha,
											parentAlpha);
			getRenderContext().getTextureBank().getSprite(142)
								 .draw(0, 0);
		}

		// Thumbnail and highlight appear only after setBitmap has created both the texture and the
		// frame.
		if (frame != null && texture != null) {
			super.onStep(parentAlpha);
			getRenderContext().setColor(pressLevelAlpha * parentAlpha,
											pressLevelAlpha * parentAlpha,
											pressLevelAlpha * parentAlpha,
											parentAlpha);
			// Scales the frame to 230 pixels wide, leaving a 5-pixel margin on each side of the
			// 240-pixel cell.
			float scale = 230.0F / frame.getWidth();
			frame.drawScaled(0, 0, scale);

			//선택영역
			float selectAlpha = getHighlightStep() / 10.f;
			if (selectAlpha > 0.1f) {
				selectAlpha *= parentAlpha;
				getRenderContext().setColor(0.3f * selectAlpha,
												0.3f * selectAlpha,
												0.3f * selectAlpha,
												0.3f * selectAlpha);
				getRenderContext().drawQuad(-115.0F, -115.0F, 230.0F, 230.0F);
				getRenderContext().setColor(0.7f * selectAlpha,
												0.7f * selectAlpha,
												0.5f * selectAlpha,
												0.7f * selectAlpha);
				getRenderContext().drawStroke(-113.0F, -113.0F, 230.0F, 230.0F, 4.0F);
				getRenderContext().setColor(0.3f,
												0.3f,
												0.3f,
												0.7f * selectAlpha);
				getRenderContext().drawStroke(-115.0F, -115.0F, 230.0F, 230.0F, 1.0F);
			}
		}
	}

	public final void setBitmap(Bitmap bitmap, String key) {
		if (bitmap != null) {
			// Each call loads a new texture; an existing frame is pointed at it rather than
			// rebuilt.
			texture = getRenderContext().getEventRouter().load(bitmap, key);
			int texW = texture.getWidth();
			int texH = texture.getHeight();

			if (frame == null) {
				frame = new CenteredSprite(getRenderContext(),
										   texW, texH,
										   texW / 2, texH / 2,
													  0, 0,
										   texture);
			} else {
				frame.setSource(texture);
			}
			//부모 줄이 목록의 보이는 영역 밖에 있으면 애니메이션으로 보여준다
			if (getParent() != null && getParent().getParent() != null &&
					(getParent().getY() >= getParent().getParent().getBottom() ||
					 getParent().getY() < getParent().getParent().getTop())) {
				showAnimated(1L, 0L);
			} else {
				show();
			}
		} else {
			// With no bitmap, a video item is still shown because onStep draws its marker without
			// a frame, while a photo cell goes to state 4.
			if (item.isVideo()) {
				if (getParent() != null && getParent().getParent() != null &&
						(getParent().getY() >= getParent().getParent().getBottom() ||
						 getParent().getY() < getParent().getParent().getTop())) {
					showAnimated(1L, 0L);
				} else {
					show();
				}
			} else {
				setState(4);
			}
		}
	}

	public final void setItem(ThumbItem item) {
		this.item = item;
	}

	public final void setListener(ThumbnailTask thumbnailTask) {
		if (thumbnailTask != null) {
			listenerRef = new WeakReference<ThumbnailTask>(thumbnailTask);
		} else {
			listenerRef = null;
		}
	}

	@Override
	public final void render(float step) {
		super.render(step);
	}

	public final ThumbnailTask getListener() {
		return listenerRef != null ? listenerRef.get() : null;
	}


	@Override
	public final void onTick() {
		ThumbnailTask listener;
		if ((listener = getListener()) != null) {
			listener.onPostExecute(true);
			listenerRef = null;
		}
		// The frame is released but kept, so a later setBitmap reuses it through setSource.
		if (frame != null) {
			frame.release();
		}
		setState(4);
	}

	public final ThumbItem getItem() {
		return item;
	}

	@Override
	public final void postUpdateTree() {
		onTick();
	}

	public final Sprite getSprite() {
		return frame;
	}

	@Override
	public final void update() {
		super.update();
		// The cast holds only when the button sits in a row inside a CgListView.
		CgListView list = ((CgListView)getParent().getParent());
		float velocity = list.getScrollVelocity();
		//목록 가장자리에 가까울수록 스크롤 속도에 따른 기울기를 줄인다
		if (velocity < 0) {
			// Damping trace for negative velocity: with the row centre at 0 the factor is 1 -
			// cos(π/2) = 1; at the viewport height H it is 1 - cos(π/4) ≈ 0.29. The positive
			// branch measures the same distance from the bottom.
			velocity *= 1 - Math.cos((1 - (getParent().getY() + 120.0F) / (list.getViewportHeight() * 2.0F)) * Math.PI / 2);
		} else if (velocity > 0) {
			velocity *= 1 - Math.cos((1 - (list.getViewportHeight() - (getParent().getY() + 120.0F)) / (list.getViewportHeight() * 2.0F)) * Math.PI / 2);
		}
		// Tilt is 20 times the damped velocity, and its square is kept as pressLevel for the
		// darkening in onStep.
		setRotationX(20.0F * velocity, false);
		pressLevel = Math.abs(velocity * velocity);
	}
}
