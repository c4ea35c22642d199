/*
 * Hosts a side menu that slides in from the left over a dimming backdrop and follows horizontal
 * drags. The constructor loads the model list from the scan database. onStart builds the panel,
 * parks it fully off-screen at -WIDTH, nests the model menu inside it and creates both slide
 * animations, so touch handling, update and the public menu calls all need onStart to have run.
 * dispatchTouchEvent moves the panel directly while dragging and, on release, chooses an open or
 * close animation from the fling speed or the panel's position. update reads the panel's left edge
 * each frame to raise the scene's shown, opened and hidden callbacks and to report slide progress.
 */
package com.valmefen.fituin.fitting;

import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.valmefen.fituin.model.FittingModel;
import com.valmefen.fituin.db.ScanDatabaseHelper;
import com.valmefen.fituin.scene.fitting.FittingRoomScene;
import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.animation.AnimationBuilder;
import com.valmefen.mcgraphics.animation.AnimationListener;
import com.valmefen.mcgraphics.sprite.SpriteBatch;
import com.valmefen.mcgraphics.view.FittingMenuView;
import com.valmefen.mcgraphics.view.Scene;
import com.valmefen.mcgraphics.view.SpriteNode;
import com.valmefen.mcgraphics.view.TouchConfig;

import java.util.ArrayList;

public final class FittingSwipeContainer extends SpriteNode
{
	private FittingMenuPanel contentPanel;
	private AnimationBuilder slideInAnimation;
	private AnimationBuilder slideOutAnimation;
	private float touchStartX;
	private VelocityTracker velocityTracker;
	private boolean touchStarted = false;
	private boolean dragging = false;
	/**
	 * Set by the slide animations' end listeners, and forced true when a press lands during a
	 * running animation; package-visible.
	 */
	boolean menuOpen = false;
	/**
	 * True while the panel is more than one unit away from its closed position; it gates render
	 * and isInsideScene.
	 */
	private boolean fullyVisible = false;
	/**
	 * True once the left edge is within one unit of 0 with no drag in progress; while set,
	 * children see touches first.
	 */
	private boolean fullyOpen = false;
	private ModelMenuListener listener;
	private ModelMenuView modelMenu;
	private ArrayList<FittingModel> models;
	/**
	 * Texture bank that FittingMenuPanel reads directly.
	 */
	SpriteBatch spriteManager;
	
	public FittingSwipeContainer(RenderContext context) {
		super(context);
		spriteManager = context.getTextureBank();
		ScanDatabaseHelper helper = new ScanDatabaseHelper(context.getContext());
		models = helper.loadModels();
		helper.close();
	}
	
	private void animateOpen(long duration) {
		slideInAnimation.moveTo(0, 0).setDuration(duration);
		contentPanel.startAnimation(slideInAnimation);
	}
	
	private void animateClose(long duration) {
		slideOutAnimation.moveTo(-ModelMenuView.WIDTH, 0).setDuration(duration);
		contentPanel.startAnimation(slideOutAnimation);
	}
	
	@Override
	public final int dispatchTouchEvent(MotionEvent e) {
		Scene currentScene = getRenderContext().getTopScene();
		if (currentScene == null
				|| !(currentScene instanceof FittingRoomScene))
			return 0;
		// While fully open and not dragging, children get the event first, and a return of 2 from
		// them ends handling here.
		if (!dragging && fullyOpen && super.dispatchTouchEvent(e) == 2)
			return 2;  // 모델메뉴가 가로직선의 드래그를 소비
		// The tracker is created on the first event and recycled at every up or cancel.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(e);
		final float x = e.getX();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			// A press counts only within 25 units right of the panel's visible right edge, or
			// anywhere while the menu is open. Catching an animation mid-run turns the press
			// straight into a drag, so the panel can be grabbed while it slides.
			if (x < contentPanel.getRight() + 25 || menuOpen) {
				touchStarted = true;
				touchStartX = x;
				if (slideInAnimation.isRunning()
						|| slideOutAnimation.isRunning())
					dragging = menuOpen = true;
				slideInAnimation.cancel();
				slideOutAnimation.cancel();
			}
		} break;
		
		case MotionEvent.ACTION_MOVE: {
			// More than 10 units of horizontal travel makes this a drag, and children get a cancel
			// copy so they drop any press. touchStartX is reset on each move, so this also repeats
			// for any later single move longer than 10 units.
			if (touchStarted && Math.abs(x - touchStartX) > 10) {
				dragging = true;
				MotionEvent cancelEvent = MotionEvent.obtain(e);
				cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancelEvent);
				cancelEvent.recycle();
			}
			if (dragging) {
				// The panel follows the finger by per-move deltas and is clamped to [-WIDTH, 0];
				// for example, a computed left of 20 becomes 0.
				final float delta = x - touchStartX;
				touchStartX = x;
				float newLeft = contentPanel.getTargetX() + delta;
				if (newLeft < -ModelMenuView.WIDTH) {
					newLeft = -ModelMenuView.WIDTH;
				} else if (newLeft > 0) {
					newLeft = 0;
				}
					contentPanel.setPosition(newLeft, 0, false);
			}
		} break;
		
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			if (dragging) {
				final float maxSpeed = TouchConfig.getMaxVelocity();
				// Velocity is in units per second, capped at TouchConfig.getMaxVelocity.
				velocityTracker.computeCurrentVelocity(1000, maxSpeed);
				float velX = velocityTracker.getXVelocity();
				float velY = velocityTracker.getYVelocity();
				float left = contentPanel.getLeft();
				// A fling needs a horizontal speed above 1000 that also exceeds half the vertical
				// speed. The slide time scales with the distance left to travel: at left -307
				// (half of 614), a fling close takes 307*100/614 = 50 ms. A slow release uses
				// factor 200 (100 ms) and snaps to the nearer end, with exactly -307 opening.
				if (Math.abs(velX) > Math.abs(velY) / 2
						&& Math.abs(velX) > 1000) {
					if (velX < 0) {
						animateClose((long) (Math.abs(left + ModelMenuView.WIDTH) * 100 / ModelMenuView.WIDTH));
					} else {
						animateOpen((long) (Math.abs(0 - left) * 100 / ModelMenuView.WIDTH));
					}
				} else if (left < -ModelMenuView.WIDTH / 2) {
					slideOutAnimation.moveTo(-ModelMenuView.WIDTH, 0);
					animateClose((long) (Math.abs(left + ModelMenuView.WIDTH) * 200 / ModelMenuView.WIDTH));
				} else {
					slideInAnimation.moveTo(0, 0);
					animateOpen((long) (Math.abs(0 - left) * 200 / ModelMenuView.WIDTH));
				}
			} else if (menuOpen && x >= contentPanel.getRight()) {
				// 왼쪽 메뉴 빈공간 터치로 팬 닫기
				animateClose(300);
			}
			// Tracking state is reset on every up or cancel, whether or not the press was
			// accepted.
			dragging = false;
			touchStarted = false;
			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
		} break;
		}
		// Returns 2 while dragging, 1 while a press is tracked without a drag, and 0 otherwise.
		return dragging ? 2 : (touchStarted ? 1 : 0);
	}
	
	@Override
	protected final void onStep(float alpha) {
		// The local named left holds the panel's right edge. The backdrop right of the panel
		// darkens with it, from alpha 0 when closed to 0.7 when open; a right edge of 307 gives
		// 0.35.
		final float left = contentPanel.getRight();
		final float factor = left / ModelMenuView.WIDTH;
		getRenderContext().setColor(0, 0, 0, factor * 0.7f);
		getRenderContext().drawQuad(left, 0, getWidth(), getHeight());
	}
	
	/**
	 * May be called before onStart; the stored listener is passed to the model menu when onStart
	 * builds it.
	 */
	public final void setEndListener(ModelMenuListener listener) {
		this.listener = listener;
		if (modelMenu != null)
			modelMenu.setEndListener(listener);
	}
	
	/**
	 * modelMenu exists only after onStart, and the listener hears of the model after the menu has
	 * it.
	 */
	public final void addModel(FittingModel model) {
		modelMenu.addModel(model);
		if (listener != null)
			listener.onModelAdded(model);
	}
	
	public final void setModelState(FittingModel model, int state) {
		modelMenu.setModelState(model, state);
	}

	/**
	 * Nothing is drawn while the panel sits at its closed position, children included.
	 */
	@Override
	public final void render(float alpha) {
		if (fullyVisible)
			super.render(alpha);
	}
	
	@Override
	public final void onStart() {
		super.onStart();
		
		// The container's rect is derived from the design size with a 100-unit vertical offset.
		setRect(0, 100, getRenderContext().getDesignWidth(), getRenderContext().getDesignHeight() - 100);
		
		contentPanel = new FittingMenuPanel(this, getRenderContext(),
				0, 0, ModelMenuView.WIDTH, getHeight());
		addChild(contentPanel, true);
		// The panel starts hidden, one full menu width to the left.
		contentPanel.setLocation(-ModelMenuView.WIDTH, 0);
		
		modelMenu = new ModelMenuView(getRenderContext(), 0, 0, ModelMenuView.WIDTH, getHeight(), models);
		contentPanel.addChild(modelMenu, true);
		if (listener != null)
			modelMenu.setEndListener(listener);
		
		slideInAnimation = new AnimationBuilder(getRenderContext());
		slideInAnimation.setTarget(contentPanel);
		// menuOpen changes only when a slide finishes, so during an animation it lags the panel's
		// position.
		slideInAnimation.setListener(new AnimationListener() {
			public final void onAnimationEnd() {
				menuOpen = true;
			}
			public final void onAnimationStart() {
			}
		});
		
		slideOutAnimation = new AnimationBuilder(getRenderContext());
		slideOutAnimation.setTarget(contentPanel);
		slideOutAnimation.setListener(new AnimationListener() {
			public final void onAnimationEnd() {
				menuOpen = false;
			}
			public final void onAnimationStart() {
			}
		});
	}
	
	/**
	 * Both public toggles use a fixed 300 ms slide, however far the panel has to move.
	 */
	public final void closeMenu() {
		animateClose(300);
	}
	
	public final boolean isMenuOpen() {
		return menuOpen;
	}
	
	public final void openMenu() {
		animateOpen(300);
	}

	/**
	 * This is the same list the model menu inserts into and removes from.
	 */
	public final ArrayList<FittingModel> getModels() {
		return models;
	}
	
	@Override
	public final boolean isInsideScene() {
		return fullyVisible;
	}
	
	@Override
	public final void update() {
		super.update();
		
		// The panel counts as shown once its left edge is more than one unit from -WIDTH, and the
		// first such frame fires onMenuShown.
		if (Math.abs(contentPanel.getLeft() + ModelMenuView.WIDTH) > 1.0f) {
			// Progress runs from 0 (closed) to 1 (open), and it is sent only to a FittingRoomScene
			// and only until the panel is fully open.
			float percentage = contentPanel.getRight() / ModelMenuView.WIDTH;
			if (!fullyVisible) {
				fullyVisible = true;
				getRenderContext().getTopScene().onMenuShown();
			}
			if (!fullyOpen) {
				Scene currentScene = getRenderContext().getTopScene();
				if (currentScene != null) {
					if (currentScene instanceof FittingRoomScene) {
						getRenderContext().getTopScene().setMenuProgress(percentage, true);
					}
				}
			}
			// Coming within one unit of 0 while not dragging fires onMenuOpened and the model
			// tutorial, once per opening. Leaving that range calls FittingMenuView.releaseStatics.
			if (Math.abs(contentPanel.getLeft()) < 1.0f) {
				if (!fullyOpen && !dragging) {
					fullyOpen = true;
					getRenderContext().getTopScene().onMenuOpened();
					modelMenu.showModelTutorial();
				}
			} else {
				if (fullyOpen) {
					fullyOpen = false;
					FittingMenuView.releaseStatics();
				}
			}
		} else {
			// Returning to the closed position fires onMenuHidden and resets every model row.
			if (fullyVisible) {
				fullyVisible = false;
				getRenderContext().getTopScene().onMenuHidden();
				modelMenu.resetAllModels();
				fullyOpen = false;
			}
		}
	}
	
}
