/*
 * Runs the camera screen. open builds the preview CameraView, the focus indicator and the shutter
 * and switch buttons in the popup layer, and picks a letterbox layout when the screen lacks room
 * for a 4:3 preview plus 100 px. close or a finished capture hides the scene, and onHideEnd then
 * removes the controls. Taps start touch autofocus. The shutter either captures at once or sets
 * captureRequested so that a later focus callback captures. focusState and captureRequested are
 * shared with FocusResultTask, FocusMovingTask and PreviewResetTask, which change them on the GL
 * thread.
 */
package com.valmefen.fituin.scene.camera;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Build;
import android.view.MotionEvent;

import com.analytics.tracking.EventTracker;
import com.valmefen.fituin.AppConfig;
import com.valmefen.fituin.scene.photo.PhotoboxScene;
import com.valmefen.fituin.util.Prefs;
import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.sprite.SpriteBatch;
import com.valmefen.mcgraphics.view.FittingMenuView;
import com.valmefen.mcgraphics.view.SpriteClickListener;
import com.valmefen.mcgraphics.view.SpriteNode;

public final class CameraScene extends SpriteNode implements CameraEventListener, CameraListener, SpriteClickListener {
	/**
	 * Static, so every instance shares it; it receives the tap point converted to focus
	 * coordinates.
	 */
	private static PointF touchPoint = new PointF();
	CameraView cameraView;
	FocusIndicatorView focusIndicator;
	private ShutterButton shutterButton;
	private SwitchButton switchButton;
	private CameraHost cameraHost;
	private CaptureListener listener;
	private FittingMenuView popupLayer;
	private float previewOffset;

	PreviewResetTask focusReset;
	FocusHideTask focusHideTask;
	private AnimProgressTask progressTask;
	private Prefs cameraPrefs;

	/**
	 * Values used here: 0 idle, 1 focusing, 2 focused. It goes back to 0 on a failed focus, at the
	 * end of focus movement, or when PreviewResetTask ends.
	 */
	int focusState = 0;
	boolean captureRequested = false;
	/**
	 * Runs from 0 to 1 and is written by AnimProgressTask; it drives the hint overlay in
	 * onRenderComplete.
	 */
	float animProgress = 0;

	private boolean previewActive = false, letterbox = false, animating = false;
	private float letterboxHeight;
	private SpriteBatch sprites;
	private int sceneState;
	private float touchX, touchY;

	/**
	 * x and y are not used, so the node always starts at the origin. The three timer animations
	 * are created once here and reused.
	 */
	public CameraScene(RenderContext rc, float x, float y, float w, float h) {
		super(rc, 0, 0, w, h);
		focusReset = new PreviewResetTask(this, rc);
		focusHideTask = new FocusHideTask(this, rc);
		progressTask = new AnimProgressTask(this, rc);

		setClickable(true);
		cameraPrefs = Prefs.getInstance(rc.getContext());
	}

	/**
	 * Releases the camera frames before dropping the view. The buttons live in the popup layer
	 * rather than under this node, so they are detached from it separately.
	 */
	private void removeControls() {
		if (cameraView != null) {
			cameraView.releaseFrames();
			cameraView = null;
		}

		removeAllChildren();

		if (popupLayer != null) {
			popupLayer.removeChild(shutterButton);
			popupLayer.removeChild(switchButton);
		}
	}

	/**
	 * Needs a live cameraView; open reads the saved id the next time it runs.
	 */
	private void saveCameraId() {
		cameraPrefs.putInt("camera_id",
				cameraView.getCameraId());
	}

	@Override
	protected void dispatchClick() {
		if (cameraView.isPreviewing() && cameraView.supportsAutoFocus()) {
			if (focusReset != null) {
				focusReset.cancel();
			}

			if (focusHideTask != null) {
				focusHideTask.cancel();
			}

			getRenderContext().removeTasksOfClass(FocusResultTask.class);
			getRenderContext().removeTasksOfClass(FocusMovingTask.class);

			cameraView.toFocusCoords(touchX, touchY, touchPoint);
			focusIndicator.showFocusing();

			// The indicator is still placed and focusState set to 1 after a failed start; the
			// posted failure result runs later on the GL thread and sets the state back to 0.
			if (!cameraView.startAutoFocus()) {
				// Focus could not start: a failed result comes as from the camera, and clears the state.
				getRenderContext().postToGl(new FocusResultTask(this, false));
			}
			focusIndicator.showAt(touchX, touchY);
			focusState = 1;
		}
	}

	@Override
	public int dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			touchX = event.getX();
			touchY = event.getY();
			return super.dispatchTouchEvent(event);
		} else {
			super.dispatchTouchEvent(event);
		}

		return 1;
	}

	@Override
	public void onPreviewStarted() {
		cameraView.setState(4);
		cameraView.showAnimated(250, 0);
		cameraHost.setCameraMode(true);
		cameraHost.setEnabled(true);

		shutterButton.setEnabled(true);
		switchButton.setEnabled(true);

		animating = true;
		playAnimation(progressTask, 250, 0);
	}

	@Override
	public void onHidden() {
		shutterButton.setEnabled(true);
		switchButton.setEnabled(true);
		cameraHost.setEnabled(true);

		animating = true;
		playAnimation(progressTask, 250, 0);
	}

	/**
	 * sceneState is kept for onRenderComplete, where the value 6 enables the hint overlay.
	 */
	public void open(int sceneState) {
		trackScreen("Camera");
		if (AppConfig.useEventTracker) {
			EventTracker.beginEvent("Camera");
		}

		setRect(0, 0, getRenderContext().getWidth(), getRenderContext().getHeight());
		int cameraId = cameraPrefs.getInt("camera_id", 0);
		this.sceneState = sceneState;

		// start preview.
		previewActive = true;

		// add controls.
		popupLayer = getRenderContext().getPopupLayer();
		sprites = getRenderContext().getTextureBank();

		sprites.getSprite(65).setThreeSlice(490, 0.266f, 0.73399997f);
		sprites.getSprite(67).setThreeSlice(490, 0.266f, 0.73399997f);

		// Space left below a 4:3 preview and a 100 px bar. For example, 800x1280 gives 1280 −
		// 1066.7 − 100 ≈ 113, which is under 150, so letterbox mode is used.
		previewOffset = getHeight() - 4f * getWidth() / 3f - 100;

		if (previewOffset < 150) {
			// Wide Aspect -> Letterbox Style.
			previewOffset = 0;
			letterbox = true;
		} else {
			// Normal Aspect.
			letterbox = false;
		}

		// AutoFocusMoveCallback exists only from API 16, so older devices get just the result
		// listener.
		if (Build.VERSION.SDK_INT >= 16) {
			cameraView = new CameraView(getRenderContext(), getWidth(),
					getHeight(), previewOffset, new AutoFocusListener(this),
					new AutoFocusMoveListener(this));
		} else {
			cameraView = new CameraView(getRenderContext(), getWidth(),
					getHeight(), previewOffset, new AutoFocusListener(this));
		}

		cameraView.selectFrame(cameraId);
		cameraView.setZ(0, true);
		addChild(cameraView, true);
		cameraView.setListener(this);
		cameraView.setClickable(true);
		cameraView.setClickListener(this);

		focusIndicator = new FocusIndicatorView(getRenderContext());
		addChild(focusIndicator, true);
		focusIndicator.setState(4);

		// 100x100 buttons 14 px apart from the right edge; with a width of 1080, the shutter sits
		// at x 966 and the switch button at 852.
		shutterButton = new ShutterButton(
				this,
				getRenderContext(),
				1,
				getWidth() - 100 - 14,
				0,
				100,
				100);
		shutterButton.setImage(sprites.getSprite(25));
		shutterButton.setClickListener(this);
		shutterButton.setState(4);

		switchButton = new SwitchButton(
				this,
				getRenderContext(),
				2,
				getWidth()
				- 100 - 14
				- 100 - 14,
				0,
				100,
				100);
		switchButton.setImage(sprites.getSprite(28));
		switchButton.setClickListener(this);
		switchButton.setState(4);

		popupLayer.addChild(shutterButton, true);
		popupLayer.addChild(switchButton, true);

		setBackgroundColor(0, 0, 0, 1);
		showAnimated(200, 50);
		// The popup layer mode follows the layout: 5 for letterbox, 4 otherwise; close sets it to
		// 2.
		popupLayer.setMode(letterbox ? 5 : 4);

		cameraHost.setCameraEventListener(this);

		switchButton.showAnimated(150, 50);
		shutterButton.showAnimated(150, 100);

		// Height of each bar outside a centred 4:3 area, for example (1280 − 1066.7)/2 ≈ 106.7. It
		// is negative on screens wider than 3:4, which the draw check guards against.
		letterboxHeight = (getHeight() - 4f * getWidth() / 3f) / 2;

		animProgress = 0;
		captureRequested = false;

		// Defaults the focus point to the centre, so a shutter press with no prior tap shows the
		// indicator there.
		touchX = getWidth() / 2;
		touchY = getHeight() / 2;
		cameraView.toFocusCoords(touchX, touchY, touchPoint);
	}

	/**
	 * Needs a prior open, because the popup layer, buttons and host listener are used without null
	 * checks. Hiding the scene leads to onHideEnd, which removes the controls.
	 */
	public void close() {
		if (AppConfig.useEventTracker) {
			EventTracker.endEvent("Camera");
		}

		saveCameraId();

		getRenderContext().removeTasksOfClass(FocusResultTask.class);
		getRenderContext().removeTasksOfClass(FocusMovingTask.class);

		if (focusReset != null) {
			focusReset.cancel();
		}

		if (focusHideTask != null) {
			focusHideTask.cancel();
		}

		previewActive = false;

		hideAnimated(300, 100);
		if (cameraView != null) {
			cameraView.hidePreview();
		}

		popupLayer.setMode(2);
		cameraHost.setCameraMode(false);
		cameraHost.setCameraEventListener(null);

		switchButton.hideAnimated(150, 0);
		shutterButton.hideAnimated(150, 100);

		cameraHost.setEnabled(true);
	}

	@Override
	public void onPictureReady(Bitmap result) {
		saveCameraId();

		// stop preview.
		previewActive = false;

		hideAnimated(200, 0);
		if (cameraView != null) {
			cameraView.hidePreview();
		}
		cameraHost.setCameraMode(false);

		switchButton.hideAnimated(150, 0);
		shutterButton.hideAnimated(150, 100);

		cameraHost.setEnabled(true);

		if (listener != null) {
			if (letterbox) {
				listener.onCapture(result, getWidth() / 2,
						getHeight() / 2);
			} else {
				listener.onCapture(result, getWidth() / 2,
						100 + getWidth() * 2f / 3f);
			}
		}
	}

	@Override
	public void onSwitchStart() {
		shutterButton.setEnabled(false);
		switchButton.setEnabled(false);
		cameraHost.setEnabled(false);

		animating = false;

		focusIndicator.setState(4);
	}

	@Override
	public void onPreviewStopped() {
		getRenderContext().removeTasksOfClass(FocusResultTask.class);
		getRenderContext().removeTasksOfClass(FocusMovingTask.class);

		if (focusReset != null) {
			focusReset.cancel();
		}

		if (focusHideTask != null) {
			focusHideTask.cancel();
		}
	}

	public void setCameraHost(CameraHost cameraHost) {
		this.cameraHost = cameraHost;
	}

	public void setCaptureListener(CaptureListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(SpriteNode sprite) {
		if (sprite == cameraHost || sprite == shutterButton) {
			if (getState() != 0 && !isAnimating()) {
				if (!previewActive) {
					((PhotoboxScene) getParent()).onCameraOpen();
					open(((PhotoboxScene) getParent()).getCaptureMode());
				}
			} else if (previewActive) {
				if (!cameraView.supportsAutoFocus()) {
					cameraView.takePicture();
				} else if (focusState == 2) {
					cameraView.takePicture();
				} else if (focusState == 1) {
					captureRequested = true;
				} else {
					captureRequested = true;
					boolean isStarted = cameraView.startAutoFocus();
					if (isStarted) {
						focusIndicator.showFocusing();
						focusIndicator.showAt(touchX, touchY);
						focusState = 1;
					} else {
						cameraView.takePicture();
					}
				}
			}
		} else if (sprite == switchButton) {
			cameraView.switchFrame();
		}
	}

	@Override
	public void onHideEnd() {
		super.onHideEnd();
		removeControls();
	}

	@Override
	public void destroy() {
		super.destroy();
		removeControls();
	}

	@Override
	protected void renderChildren(float alpha) {
		// don't render child here.
	}

	@Override
	protected void onRenderComplete(float alpha) {
		super.renderChildren(alpha);

		getRenderContext().setColor(alpha, alpha, alpha, alpha);

		// Sprite 8 is drawn centred on the bottom edge of the preview area.
		sprites.getSprite(8).drawScaled(getWidth() / 2,
				getHeight() - previewOffset,
				getWidth() / 32, -1);

		// dim black texture for non-4:3 ratio.
		if (letterbox && letterboxHeight > 0) {
			getRenderContext().setColor(0, 0, 0, 0.5f * alpha);
			getRenderContext().drawQuad(0, 0, getWidth(), letterboxHeight);
			getRenderContext().drawQuad(0, getHeight() - letterboxHeight,
					getWidth(), letterboxHeight);
		}

		// Hints show only in sceneState 6 while animating. As animProgress goes from 0 to 1,
		// offset shrinks from 30 to 0 and alpha rises to 0.8 of the node alpha.
		if (animating && sceneState == 6) {
			float offset = 30 * (1 - animProgress);
			float alp = animProgress * alpha * 0.8f;
			getRenderContext().setColor(alp, alp, alp, alp);

			if (!letterbox) {
				sprites.getSprite(65).draw(getWidth() / 2, 170 + offset);
				sprites.getSprite(cameraView.isFrontFacing() ? 67 : 66).draw(
						getWidth() / 2,
						getHeight() - previewOffset - 70
								- offset);
			} else {
				// In letterbox mode the top hint stays at least 150 px down and below the top bar.
				// The bottom hint stays above both the lower bar and the host's top minus 130.
				float top = Math.max(letterboxHeight + 50, 150);
				sprites.getSprite(65).draw(getWidth() / 2, top + offset);
				float bottom = Math.min(getHeight() - letterboxHeight - 50,
						cameraHost.getTop() - 130);
				sprites.getSprite(cameraView.isFrontFacing() ? 67 : 66).draw(
						getWidth() / 2, bottom - offset);
			}
		}
	}

	@Override
	public void update() {
		super.update();

		if (cameraView != null) {
			cameraView.setZ(0, true);
		}
	}
}
