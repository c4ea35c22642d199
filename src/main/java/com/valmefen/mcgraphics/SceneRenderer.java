/*
 * Renders a stack of scenes plus overlay layers on the GL thread: each frame runs queued tasks,
 * dispatches queued touches top-down, updates and draws everything into an offscreen buffer at a
 * 720-wide design resolution, then scales that buffer onto the surface. Other threads reach the GL
 * thread through postToGl and postDelayed, whose deadlines use a game clock that advances only
 * while time runs. The view transform is kept in viewMatrix and saved through a ring of 32 pooled
 * arrays. onSurfaceChanged builds the projection, layers and frame buffer, and a frame draws only
 * once a scene is on the stack.
 */
package com.valmefen.mcgraphics;

import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.app.Activity;
import android.view.MotionEvent;

import com.android.volley.RequestQueue;
import com.valmefen.fituin.ClosetSpriteSheet;
import com.valmefen.fituin.fitting.FittingSwipeContainer;
import com.valmefen.fituin.fitting.LoadingSpinnerView;
import com.valmefen.fituin.fitting.SnapshotEditText;
import com.valmefen.fituin.fitting.ToastView;
import com.valmefen.fituin.network.HttpStack;
import com.valmefen.fituin.scene.camera.PreviewSurfaceView;
import com.valmefen.fituin.util.AppUtils;
import com.valmefen.mcgraphics.image.EventRouter;
import com.valmefen.mcgraphics.image.FrameBuffer;
import com.valmefen.mcgraphics.image.ImageData;
import com.valmefen.mcgraphics.shader.ShaderManager;
import com.valmefen.mcgraphics.shader.ShaderProgram;
import com.valmefen.mcgraphics.sprite.LineSprite;
import com.valmefen.mcgraphics.sprite.OffscreenBuffer;
import com.valmefen.mcgraphics.sprite.QuadSprite;
import com.valmefen.mcgraphics.sprite.RectSprite;
import com.valmefen.mcgraphics.sprite.ShapeSprite;
import com.valmefen.mcgraphics.sprite.Sprite;
import com.valmefen.mcgraphics.sprite.SpriteBatch;
import com.valmefen.mcgraphics.view.FittingMenuView;
import com.valmefen.mcgraphics.view.PopupScene;
import com.valmefen.mcgraphics.view.Scene;
import com.valmefen.mcgraphics.view.SceneArgs;
import com.valmefen.mcgraphics.view.SpriteNode;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Stack;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class SceneRenderer implements GLSurfaceView.Renderer,
		RenderContext {

	/**
	 * Design pixels per surface pixel, set in onSurfaceChanged as 720 / width: a 1080-wide surface
	 * gives 0.667, so a touch at x 540 reaches the scenes as x 360. getScale returns it.
	 */
	private float touchScale = 1.0f;

	private boolean timeRunning = true;
	/**
	 * Game clock for postDelayed: each frame adds the wall-clock time since lastFrameTime, but
	 * only while timeRunning, and onSurfaceChanged resets lastFrameTime so the time before it is
	 * not counted.
	 */
	private long lastFrameTime;
	private long elapsedTime;

	private int matrixIndex;

	/**
	 * surface* is the GL surface in real pixels, design* the 720-wide logical space everything
	 * draws in, and device* whatever setScreenSize last gave, which getWidth and getHeight return.
	 */
	private int surfaceWidth, designWidth, deviceWidth;
	private int surfaceHeight, designHeight, deviceHeight;

	Activity activity;

	EventRouter eventRouter;
	private SpriteBatch textureBank;

	Scene currentScene;
	/**
	 * Three full-screen layers created in onSurfaceChanged: 0 is drawn under the scenes, 1 over
	 * them, 2 over the popup layer; getLayer clamps its index into this range.
	 */
	ScreenLayer[] layers = new ScreenLayer[3];
	/**
	 * Holds popups; it draws above layer 2 and sees each touch before any other layer.
	 */
	TouchLayer topOverlay;
	FittingMenuView popupLayer;
	FittingSwipeContainer dialogLayer;
	LoadingSpinnerView spinnerLayer;
	ToastView toastLayer;

	/**
	 * Per-frame snapshot: [0] the top scene, [1] the one under it or null, so the lower scene can
	 * still update and draw while it is in state 0 or animating.
	 */
	private Scene[] activeScenes = new Scene[2];

	private ShaderManager shaderManager;

	private RequestQueue requestQueue;

	private LineSprite lineSprite;
	private RectSprite fillSprite;
	private ShapeSprite shapeSprite;
	private QuadSprite quadSprite;
	private QuadSprite quadLineSprite;
	/**
	 * Offscreen target at design size; each frame draws into it and then scales it onto the
	 * surface.
	 */
	private OffscreenBuffer frameBuffer;

	/**
	 * Replaced at the start of each drawn frame by the frame buffer's mode, so setMode holds only
	 * for the rest of that frame.
	 */
	private int drawMode;
	private float[] viewMatrix;
	private float[] projectionMatrix;
	/**
	 * Current draw colour; getColor hands out this array itself, so callers see later setColor
	 * changes.
	 */
	private float[] overlayColor = new float[4];
	private final float[] clearColor = { 1.0f, 1.0f, 1.0f, 1.0f };

	/**
	 * Saved view matrices; each entry is a pool array rather than a fresh one, so nesting must
	 * stay within the 32 pool slots, less the base copy pushed in onSurfaceChanged, for saved
	 * values to survive.
	 */
	private final Stack<float[]> matrixStack = new Stack<float[]>();
	private float[][] matrixPool;

	/**
	 * firstFrameDone makes onShowEnd fire once, on the first frame that draws a scene;
	 * frameRendered turns on touch queuing in dispatchEvent.
	 */
	private boolean firstFrameDone;
	private boolean frameRendered;

	/**
	 * Degrees from OrientationTracker, 0 to 359; getRotation snaps it to a multiple of 90.
	 */
	int orientation;

	/**
	 * Captured in onSurfaceCreated; until then isRenderThread returns false on every thread.
	 */
	private Thread glThread;

	/**
	 * Touches are queued from the UI thread and drained on the GL thread. The pendingTasks monitor
	 * also guards delayedTasks, which holds its newest entry first.
	 */
	private final Queue<MotionEvent> pendingTouchEvents = new LinkedList<MotionEvent>();
	private final Queue<Runnable> pendingTasks = new LinkedList<Runnable>();
	private final ArrayList<DelayedTask> delayedTasks = new ArrayList<DelayedTask>();
	private PreviewSurfaceView camera;
	private SnapshotEditText editText;

	private OrientationTracker orientationTracker;
	final Stack<Scene> sceneStack = new Stack<Scene>();

	/**
	 * Hands out pool arrays in a ring: with 32 slots, index 31 returns the last array and wraps to
	 * 0, so a returned array is handed out again after 32 more calls.
	 */
	private float[] nextMatrix() {
		float[] ret = matrixPool[matrixIndex++];
		matrixIndex %= matrixPool.length;
		return ret;
	}

	/**
	 * Builds the shader manager, event router, sprite sheet and request queue, and a pool of 8 * 4
	 * = 32 matrices of 16 floats; the orientation tracker starts disabled until resume enables it.
	 */
	public SceneRenderer(Activity activity) {
		this.activity = activity;

		shaderManager = new ShaderManager();
		eventRouter = new EventRouter(this);

		designWidth = 720;
		timeRunning = true;

		matrixPool = new float[8 * 4][];
		for (int i = 0; i < matrixPool.length; ++i) {
			matrixPool[i] = new float[16];
		}

		textureBank = new ClosetSpriteSheet(this);
		requestQueue = AppUtils.newRequestQueue(this.activity, new HttpStack(), -1);

		// Gives four sprites of the sheet three-slice stretching, three sharing one target size
		// and slice bounds and one with its own.
		textureBank.getSprite(0x41).setThreeSlice(490.0f, 0.266f, 0.734f);
		textureBank.getSprite(0x42).setThreeSlice(490.0f, 0.266f, 0.734f);
		textureBank.getSprite(0x43).setThreeSlice(490.0f, 0.266f, 0.734f);
		textureBank.getSprite(0x3f).setThreeSlice(640.0f, 0.4f, 0.6f);

		topOverlay = new TouchLayer(this);

		orientationTracker = new OrientationTracker(this, activity);
	}

	/**
	 * Returns the scene directly under the top, or null when the stack holds fewer than two.
	 */
	final Scene peekPreviousScene() {
		// 이전 씬을 뽑아낸다.
		Scene prevScene = null;
		synchronized (sceneStack) {
			if (sceneStack.size() > 1) {
				prevScene = sceneStack.get(sceneStack.size() - 2);
			}
		}

		return prevScene;
	}

	/**
	 * Runs under the stack lock. The old top goes to phase 4 and is hidden before the push, then
	 * to phase 2 after it; the new scene is set to state 4 before show() and becomes currentScene.
	 */
	private void pushScene(Scene scene) {
		// 씬추가
		Scene suspendedScene = null;
		synchronized (sceneStack) {
			if (sceneStack.size() > 0) {
				suspendedScene = sceneStack.peek();
			}

			if (suspendedScene != null) {
				suspendedScene.setPhase(4);
				suspendedScene.hide();
			}

			sceneStack.push(scene);
			scene.setState(4);

			if (suspendedScene != null) {
				suspendedScene.setPhase(2);
			}
			scene.show();
			currentScene = scene;
		}

	}

	void pushSceneTask(Scene scene) {
		pushScene(scene);
	}

	void finishActivity() {
		activity.runOnUiThread(new FinishActivityTask(this));
	}

	/**
	 * Pops only if the scene is still on top, so a request for a scene that is covered or already
	 * gone does nothing; postUpdateTree runs and the scene is destroyed before it leaves the
	 * stack.
	 */
	@Override
	public void popSceneTask(Scene scene) {
		synchronized (sceneStack) {
			if (scene == sceneStack.peek()) {
				// 씬 전환
				scene.postUpdateTree();
				scene.destroy();
				sceneStack.pop();
			}
		}
	}

	@Override
	public void runOnUiThread(Runnable action) {
		activity.runOnUiThread(action);
	}

	/**
	 * Tasks run in order on the GL thread at the start of the next frame.
	 */
	@Override
	public void postToGl(Runnable action) {
		synchronized (pendingTasks) {
			pendingTasks.add(action);
		}
	}

	/**
	 * The deadline is on the game clock: at elapsedTime 5000 a 300 ms delay runs in the first
	 * frame whose elapsedTime reaches 5300. Inserting at 0 keeps the oldest entries at the end,
	 * which onDrawFrame scans first.
	 */
	@Override
	public void postDelayed(Runnable action, long millis) {
		synchronized (pendingTasks) {
			delayedTasks.add(0, new DelayedTask(action, elapsedTime + millis));
		}
	}

	/**
	 * Removes the first queued match by equals and every delayed entry holding this exact
	 * instance.
	 */
	@Override
	public void cancelTask(Runnable action) {
		synchronized (pendingTasks) {
			pendingTasks.remove(action);
			if (delayedTasks.size() > 0) {
				for (int i = delayedTasks.size() - 1; i >= 0; --i) {
					if (delayedTasks.get(i).task == action) {
						delayedTasks.remove(i);
					}
				}
			}
		}
	}

	/**
	 * Always returns true; the back step itself happens later on the GL thread.
	 */
	public boolean goBack() {
		postToGl(new GoBackTask(this));
		return true;
	}

	@Override
	public Scene getTopScene() {
		Scene scene = null;
		synchronized (sceneStack) {
			if (sceneStack.size() > 0) {
				scene = sceneStack.peek();
			}
		}

		return scene;
	}

	@Override
	public Activity getActivity() {
		return activity;
	}

	@Override
	public RequestQueue getRequestQueue() {
		return requestQueue;
	}

	@Override
	public EventRouter getEventRouter() {
		return eventRouter;
	}

	@Override
	public SpriteBatch getTextureBank() {
		return textureBank;
	}

	@Override
	public Sprite getFrameBuffer() {
		return frameBuffer;
	}

	@Override
	public FittingMenuView getPopupLayer() {
		return popupLayer;
	}

	@Override
	public FittingSwipeContainer getDialogLayer() {
		return dialogLayer;
	}

	/**
	 * The sprites used by these draw helpers are created on first use and then reused for every
	 * call.
	 */
	@Override
	public void drawTexture(float x, float y, float width, float height) {
		if (quadSprite == null) {
			quadSprite = new QuadSprite(this, 1.0f, 1.0f, 0.0f, 0.0f);
		}

		quadSprite.draw(x, y, width, height);
	}

	@Override
	public void drawQuad(float x, float y, float width, float height) {
		if (fillSprite == null) {
			fillSprite = new RectSprite(this);
		}

		fillSprite.draw(x, y, width, height);
	}

	@Override
	public void drawPoint(float x, float y, float radius) {
		drawQuad(x, y, radius, 1.5f);
	}

	@Override
	public void drawStroke(float left, float top, float right, float bottom,
			float weight) {
		if (fillSprite == null) {
			fillSprite = new RectSprite(this);
		}

		fillSprite.drawStroke(left, top, right, bottom, weight);
	}

	/**
	 * A stroked shape with corner radius 1.
	 */
	@Override
	public void drawRectStroke(float left, float top, float right,
			float bottom, float weight) {
		drawShape(left, top, right, bottom, weight, 1.0f);
	}

	@Override
	public void drawLine(float x1, float y1, float x2, float y2, float width) {
		if (quadLineSprite == null) {
			quadLineSprite = new QuadSprite(this, 1.0f, 1.0f, 0.0f, 0.0f, false);
		}

		GLES20.glLineWidth(width);
		quadLineSprite.draw(x1, y1, x2, y2);
	}

	/**
	 * Uses a fixed stroke weight of 1.5.
	 */
	@Override
	public void drawRect(float left, float top, float right, float bottom) {
		drawStroke(left, top, right, bottom, 1.5f);
	}

	@Override
	public void setColor(float red, float green, float blue, float alpha) {
		overlayColor[0] = red;
		overlayColor[1] = green;
		overlayColor[2] = blue;
		overlayColor[3] = alpha;
	}

	@Override
	public void drawShape(float left, float top, float right, float bottom,
			float weight, float radius) {
		if (shapeSprite == null) {
			shapeSprite = new ShapeSprite(this);
		}

		shapeSprite.draw(left, top, right, bottom, weight, radius);
	}

	@Override
	public void drawLineSegment(float x1, float y1, float x2, float y2,
			float width) {
		if (lineSprite == null) {
			lineSprite = new LineSprite(this);
		}

		GLES20.glLineWidth(width);
		lineSprite.draw(x1, y1, x2, y2);
	}

	/**
	 * Weight 0 fills; the bounds are the circle's box, so centre 10 and radius 5 span 5 to 15.
	 */
	@Override
	public void fillCircle(float cx, float cy, float radius) {
		drawShape(cx - radius, cy - radius, cx + radius, cy + radius, 0, radius);
	}

	@Override
	public void drawCircle(float cx, float cy, float radius, float weight) {
		drawShape(cx - radius, cy - radius, cx + radius, cy + radius, weight, radius);
	}

	/**
	 * The radius is that of the ring's centre line.
	 */
	@Override
	public void drawRing(float cx, float cy, float radius, float thickness) {
		// Radius 20 and thickness 4 give an outer radius of 22 with stroke weight 4.
		drawCircle(cx, cy, radius + thickness / 2, thickness);
	}

	@Override
	public void drawRing(float cx, float cy, float radius, float thickness, float soft) {
		// The soft ring is the same outer circle passed through drawSoftShape, which grows and
		// shrinks the stroke along with the size.
		float outer = radius + thickness / 2;
		drawSoftShape(cx, cy, outer, outer, thickness, outer, soft);
	}

	/**
	 * The circle of radius max(rx, ry), squeezed along the other axis.
	 */
	@Override
	public void fillEllipse(float cx, float cy, float rx, float ry) {
		// Example: rx 40 and ry 20 give r 40 and a scale of (1, 0.5), so the circle 80 across
		// becomes 80 by 40 around the centre. Sizes at or below 0 draw nothing.
		float r = Math.max(rx, ry);
		if (r <= 0) {
			return;
		}

		// The transform is pushed and sent to the shader first; popMatrix restores both
		// afterwards.
		pushMatrix();
		Matrix.translateM(viewMatrix, 0, cx, cy, 0);
		Matrix.scaleM(viewMatrix, 0, rx / r, ry / r, 1);
		applyMatrix();
		drawShape(-r, -r, r, r, 0, r);
		popMatrix();
	}

	@Override
	public void fillRoundRect(float cx, float cy, float width, float height, float radius) {
		// Centre-based: cx 100 and width 60 span 70 to 130.
		drawShape(cx - width / 2, cy - height / 2, cx + width / 2, cy + height / 2, 0, radius);
	}

	@Override
	public void fillRoundRect(float cx, float cy, float width, float height, float radius,
			float soft) {
		drawSoftShape(cx, cy, width / 2, height / 2, 0, radius, soft);
	}

	@Override
	public void drawShadow(float cx, float cy, float radius, float blur) {
		// A filled circle softened over blur units.
		drawSoftShape(cx, cy, radius, radius, 0, radius, blur);
	}

	/**
	 * A radial glow that fades out towards the radius.
	 */
	@Override
	public void drawHighlight(float cx, float cy, float radius) {
		drawSoftShape(cx, cy, radius / 2, radius / 2, 0, radius / 2, radius);
	}

	/**
	 * Blurs the shape's edges over soft units: four copies grown from +soft/2 down to -soft/2,
	 * each at half the colour, so coverage falls off towards the outside. A weight of 0 fills.
	 */
	private void drawSoftShape(float cx, float cy, float halfWidth, float halfHeight,
			float weight, float radius, float soft) {
		// Saved so the caller's colour comes back after the four passes.
		float red = overlayColor[0], green = overlayColor[1];
		float blue = overlayColor[2], alpha = overlayColor[3];
		setColor(red / 2, green / 2, blue / 2, alpha / 2);
		for (int i = 0; i < 4; ++i) {
			// With soft 40 the four grows are 20, 6.67, -6.67 and -20; for drawHighlight at radius
			// 40 the half sizes become 40, 26.67, 13.33 and 0, and the last is skipped because w
			// is not above 0.
			float grow = soft * (1.5f - i) / 3;
			float w = halfWidth + grow, h = halfHeight + grow;
			// A stroke widens with the shape and a stroke shrunk to 0 or less is skipped; the
			// corner radius is clamped at 0.
			float stroke = weight > 0 ? weight + 2 * grow : 0;
			if (w > 0 && h > 0 && (weight <= 0 || stroke > 0)) {
				drawShape(cx - w, cy - h, cx + w, cy + h, stroke, Math.max(0, radius + grow));
			}
		}

		setColor(red, green, blue, alpha);
	}

	/**
	 * Used by the next frame's clear only; each frame starts from white otherwise.
	 */
	@Override
	public void setClearColor(float red, float green, float blue, float alpha) {
		clearColor[0] = red;
		clearColor[1] = green;
		clearColor[2] = blue;
		clearColor[3] = alpha;
	}

	@Override
	public void setMode(int flags) {
		drawMode = flags;
	}

	@Override
	public void showSpinner(boolean show, RectF area) {
		spinnerLayer.showAt(show, null);
	}

	@Override
	public void showToast(boolean show, int orientation, RectF area) {
		toastLayer.showAt(show, orientation, null);
	}

	/**
	 * The first call adopts the passed array itself as viewMatrix, which on the first surface
	 * change is projectionMatrix; later calls copy into it. The shader always gets the new matrix.
	 */
	@Override
	public void setViewMatrix(float[] m) {
		if (viewMatrix == null) {
			viewMatrix = m;
		} else {
			AppUtils.copyMatrix(viewMatrix, m);
		}

		shaderManager.setMatrix(m);
	}

	@Override
	public float[] getViewMatrix() {
		return viewMatrix;
	}

	@Override
	public float[] getProjectionMatrix() {
		return projectionMatrix;
	}

	@Override
	public void pushMatrix() {
		// Saves a copy only; the shader keeps the current matrix until a caller applies a change.
		float[] buffer = nextMatrix();
		AppUtils.copyMatrix(buffer, viewMatrix);
		matrixStack.push(buffer);
	}

	@Override
	public void popMatrix() {
		// An empty stack is ignored. Adding length - 1 steps the ring index back one without going
		// negative, so 0 becomes 31. The restored matrix is sent to the shader.
		if (matrixStack.size() > 0) {
			AppUtils.copyMatrix(viewMatrix, matrixStack.pop());
			matrixIndex += matrixPool.length - 1;
			matrixIndex %= matrixPool.length;
			shaderManager.setMatrix(viewMatrix);
		}
	}

	@Override
	public void applyMatrix() {
		shaderManager.setMatrix(viewMatrix);
	}

	@Override
	public final ShaderProgram getShader(ShaderManager.ProgramType type) {
		// Reuses the current program when its type matches; otherwise releases it, then loads and
		// binds the requested one. Returns null if loading gives none.
		ShaderProgram shader = shaderManager.current();

		if (shader == null || shader.getType() != type) {
			if (shader != null) {
				shader.release();
			}

			shader = shaderManager.load(this, type);
			if (shader != null) {
				shader.bind();
			}
		}

		return shader;
	}

	/**
	 * The program bound last, or null before any draw.
	 */
	@Override
	public ShaderProgram getShader() {
		return shaderManager.current();
	}

	@Override
	public boolean routeEvent(ImageData evt) {
		return eventRouter.route(evt);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		routeEvent(null);

		// The clock advances by the real time since the last frame.
		if (timeRunning) {
			long now = System.currentTimeMillis();
			elapsedTime += now - lastFrameTime;
			lastFrameTime = now;
		}

		// Due delayed tasks move into pendingTasks (the lock is reentrant), then the queue drains
		// until empty, so tasks they post in turn also run in this frame, all while the lock is
		// held.
		synchronized (pendingTasks) {
			if (delayedTasks.size() > 0) {
				for (int i = delayedTasks.size() - 1; i >= 0; --i) {
					if (elapsedTime >= delayedTasks.get(i).runAt) {
						postToGl(delayedTasks.get(i).task);
						delayedTasks.remove(i);
					}
				}
			}

			while (!pendingTasks.isEmpty()) {
				pendingTasks.poll().run();
			}
		}

		synchronized (sceneStack) {
			activeScenes[0] = getTopScene();
			activeScenes[1] = peekPreviousScene();
		}

		// Nothing is drawn, and frameRendered stays false, until a scene is on the stack.
		if (activeScenes[0] != null) {
			FrameBuffer frameBuffer = (FrameBuffer) this.frameBuffer.getBuffer();
			// Everything until setRenderTarget(false) draws into the offscreen buffer.
			frameBuffer.setRenderTarget(this, true);

			drawMode = frameBuffer.getMode();

			// The clear colour set for this frame is used once and then reset to white.
			GLES20.glClearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3]);
			setClearColor(1.0f, 1.0f, 1.0f, 1.0f);

			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

			GLES20.glEnable(GLES20.GL_BLEND);
			// Blending takes source colours as premultiplied by alpha.
			GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

			GLES20.glDisable(GLES20.GL_CULL_FACE);
			GLES20.glDisable(GLES20.GL_DEPTH_TEST);

			// Touches are handled only while the current scene takes input; otherwise they stay
			// queued for a later frame. Each is scaled to design space, then offered top-down:
			// overlay, layer 2, popup, dialog if in state 0, layer 1, scene, layer 0, stopping at
			// the first nonzero result.
			Scene topScene = currentScene;
			if (topScene != null) {
				if (topScene.isInputEnabled()) {
					synchronized (pendingTouchEvents) {
						while (!pendingTouchEvents.isEmpty()) {
							MotionEvent evt = pendingTouchEvents.poll();
							evt.setLocation(evt.getX() * touchScale, evt.getY()
									* touchScale);

							boolean eat = false;
							if (topOverlay != null) {
								eat = (topOverlay.dispatchToChild(evt, topOverlay,
										false) != 0);
							}

							if (!eat && layers[2] != null) {
								eat = (layers[2]
										.dispatchToChild(
												evt,
												layers[2],
												false) != 0);
							}

							if (!eat && popupLayer != null) {
								eat = (popupLayer.dispatchToChild(evt,
										popupLayer, true) != 0);
							}

							if (!eat && dialogLayer != null
									&& dialogLayer.getState() == 0) {
								eat = (dialogLayer.dispatchToChild(evt,
										dialogLayer, true) != 0);
							}

							if (!eat
									&& layers[1] != null) {
								eat = (layers[1]
										.dispatchToChild(
												evt,
												layers[1],
												false) != 0);
							}

							if (!eat) {
								eat = (topScene.dispatchToChild(evt, topScene,
										true) != 0);
							}

							if (!eat
									&& layers[0] != null) {
								layers[0]
										.dispatchToChild(
												evt,
												layers[0],
												false);
							}

							// Recycled here because dispatchEvent obtained it as a copy.
							evt.recycle();
						}
					}
				}
			}

			// Layers and scenes update before anything is drawn.
			if (layers[0] != null) {
				layers[0].update();
			}

			// The count is 2 with a lower scene and 1 otherwise; counting down handles the lower
			// scene before the top. Only scenes in state 0 or animating update or draw.
			for (int i = activeScenes[1] != null ? 2 : 1; i-- != 0;) {
				if (activeScenes[i].getState() == 0
						|| activeScenes[i].isAnimating()) {
					activeScenes[i].update();
				}
			}

			if (layers[1] != null) {
				layers[1].update();
			}

			if (layers[2] != null) {
				layers[2].update();
			}

			if (topOverlay != null) {
				topOverlay.update();
			}

			// Draw order from bottom to top: layer 0, scenes, layer 1, dialog, popup, layer 2,
			// topOverlay, spinner, toast. Each draw is wrapped in push/pop so its transform does not
			// leak.
			if (layers[0] != null) {
				pushMatrix();
				layers[0].applyTransform(viewMatrix);
				shaderManager.setMatrix(viewMatrix);
				layers[0].render(1.0f);
				popMatrix();
			}

			for (int i = activeScenes[1] != null ? 2 : 1; i-- != 0;) {
				if (activeScenes[i].getState() == 0
						|| activeScenes[i].isAnimating()) {
					pushMatrix();
					activeScenes[i].applyTransform(viewMatrix);
					shaderManager.setMatrix(viewMatrix);
					activeScenes[i].render(1.0f);
					popMatrix();
				}
			}

			if (!firstFrameDone) {
				firstFrameDone = true;
				activeScenes[0].onShowEnd();
			}

			if (layers[1] != null) {
				pushMatrix();
				layers[1].applyTransform(viewMatrix);
				shaderManager.setMatrix(viewMatrix);
				layers[1].render(1.0f);
				popMatrix();
			}

			// The dialog updates while in state 0 or animating but draws only when isInsideScene.
			if (dialogLayer != null
					&& (dialogLayer.getState() == 0 || dialogLayer
							.isAnimating())) {
				dialogLayer.update();

				if (dialogLayer.isInsideScene()) {
					pushMatrix();
					dialogLayer.applyTransform(viewMatrix);
					shaderManager.setMatrix(viewMatrix);
					dialogLayer.render(1.0f);
					popMatrix();
				}
			}

			// The popup layer renders with no transform of its own; the push and pop still undo
			// any it applies.
			if (popupLayer != null) {
				popupLayer.update();

				pushMatrix();
				popupLayer.render(1.0f);
				popMatrix();
			}

			if (layers[2] != null) {
				pushMatrix();
				layers[2]
						.applyTransform(viewMatrix);
				shaderManager.setMatrix(viewMatrix);
				layers[2].render(1.0f);
				popMatrix();
			}

			if (topOverlay != null) {
				topOverlay.render(1.0f);
			}

			if (spinnerLayer != null
					&& (spinnerLayer.getState() == 0 || spinnerLayer.isAnimating())) {
				spinnerLayer.update();

				pushMatrix();
				spinnerLayer.applyTransform(viewMatrix);
				shaderManager.setMatrix(viewMatrix);
				spinnerLayer.render(1.0f);
				popMatrix();
			}

			if (toastLayer != null
					&& (toastLayer.getState() == 0 || toastLayer.isAnimating())) {
				toastLayer.update();

				pushMatrix();
				toastLayer.applyTransform(viewMatrix);
				shaderManager.setMatrix(viewMatrix);
				toastLayer.render(1.0f);
				popMatrix();
			}

			// Switches back to the surface and composites the buffer over the full viewport with
			// the projection, flipped vertically by a y scale of -1 anchored at designHeight.
			frameBuffer.setRenderTarget(this, false);

			// The draw colour goes back to opaque white before the composite.
			setColor(1.0f, 1.0f, 1.0f, 1.0f);

			GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);

			setViewMatrix(projectionMatrix);
			this.frameBuffer.drawScaled(0.0f, designHeight, 1.0f, -1.0f);

			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
			}

			// From now on dispatchEvent queues touches.
			frameRendered = true;
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		if (width > 0 && height > 0) {
			this.surfaceWidth = width;
			this.surfaceHeight = height;
			designWidth = 720;
			// Design height keeps the aspect ratio in integer maths: 1080 by 1920 gives 720 * 1920
			// / 1080 = 1280.
			designHeight = designWidth * height / width;

			touchScale = (float) designWidth / width;

			GLES20.glViewport(0, 0, width, height);

			float[] tempMatrix = new float[16];
			float[] tempMatrix2 = new float[16];
			// A 40-degree vertical field of view with the camera placed so the design height
			// exactly fills it at z 0: 1280 / 2 / tan 20° ≈ 1758, so one unit there is one design
			// pixel.
			float aspect = ((float) designWidth) / designHeight;
			float fovy = 40.0f;
			float distance = (float) (designHeight / 2.0f / Math.tan(Math.toRadians(fovy) / 2.0f));

			projectionMatrix = nextMatrix();

			// Near 10 with top 10 * tan 20° gives the same 40-degree frustum, widened by the
			// aspect ratio.
			float top = 10.0f * (float) Math.tan(20.0d * Math.PI / 180.0f);
			float bottom = -top;

			Matrix.frustumM(tempMatrix, 0, aspect * bottom, aspect * top,
					bottom, top, 10.0f, 10000000.0f);
			Matrix.setLookAtM(tempMatrix2, 0, 0f, 0f, distance, 0f, 0f, 0f, 0f, 1.0f,
					0f);
			Matrix.multiplyMM(projectionMatrix, 0, tempMatrix, 0, tempMatrix2,
					0);
			// Moves the origin to the top-left and flips y so y grows down: design (0, 0) maps to
			// (-W/2, H/2).
			Matrix.translateM(projectionMatrix, 0, -(float) designWidth / 2.0f,
					(float) designHeight / 2.0f, 0.0f);
			Matrix.scaleM(projectionMatrix, 0, 1.0f, -1.0f, 1.0f);

			// The matrix ring and stack restart, the projection becomes the view and one base copy
			// is pushed.
			matrixIndex = 0;
			matrixStack.removeAllElements();

			setViewMatrix(projectionMatrix);
			pushMatrix();

			timeRunning = true;
			lastFrameTime = System.currentTimeMillis();

			// Layers and the frame buffer are built only while null, so they keep the design size
			// of the first surface they saw.
			if (popupLayer == null) {
				popupLayer = new FittingMenuView(this);
			}

			if (dialogLayer == null) {
				dialogLayer = new FittingSwipeContainer(this);
			}

			for (int i = 0; i < layers.length; ++i) {
				if (layers[i] == null) {
					layers[i] = new ScreenLayer(this);
				}
			}

			if (spinnerLayer == null) {
				spinnerLayer = new LoadingSpinnerView(this);
				// State 4 is what dispatchEvent needs from both the spinner and the toast before
				// it queues touches.
				spinnerLayer.setState(4);
			}

			if (toastLayer == null) {
				toastLayer = new ToastView(this);
				toastLayer.setState(4);
			}

			if (frameBuffer == null) {
				frameBuffer = OffscreenBuffer
						.create(this, designWidth, designHeight,
								"FRAME_BUFFER");
			}
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GLES20.glClearColor(0, 0, 0, 1);
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);

		setColor(1.0f, 1.0f, 1.0f, 1.0f);
		glThread = Thread.currentThread();
	}

	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		// Forwarded so the result is handled on the GL thread at the start of a frame.
		postToGl(new ActivityResultTask(this, requestCode, resultCode, data));
	}

	@Override
	public void openScene(final Class<?> cls, final SceneArgs args) {
		// The class needs a public constructor taking (RenderContext, SceneArgs); any lookup or
		// construction failure ends in a RuntimeException naming the class. On the GL thread the
		// scene is pushed at once, elsewhere on the next frame.
		Constructor<?> constructor = null;
		try {
			constructor = cls.getConstructor(RenderContext.class,
					SceneArgs.class);
		} catch (NoSuchMethodException e) {
		}

		Scene scene = null;
		if (constructor != null) {
			try {
				scene = (Scene) constructor.newInstance(this, args);
			} catch (Exception e) {
			}
		}

		if (scene != null) {
			if (isRenderThread()) {
				pushScene(scene);
			} else {
				postToGl(new PushSceneTask(this, scene));
			}

			return;
		}

		throw new RuntimeException("Can't create " + cls.getName());
	}

	@Override
	public boolean requestPop(Scene from, SceneArgs args) {
		synchronized (sceneStack) {
			Scene topScreen = getTopScene();

			// With a count above 1 the stack must hold at least that many scenes: size 3 accepts 3
			// and refuses 4. Otherwise a scene must lie under the top. The pop is queued only when
			// from is the top, yet true is returned once the checks pass.
			if ((args != null) && (args.getCount() > 1)) {
				if (sceneStack.size() - args.getCount() < 0) {
					return false;
				}
			} else {
				if (peekPreviousScene() == null) {
					return false;
				}
			}

			if (topScreen == from) {
				postToGl(new PopSceneTask(this, args, topScreen));
			}
		}

		return true;
	}

	@Override
	public void showPopup(PopupScene popup, float alpha) {
		showPopupAnimated(popup, alpha, false);
	}

	@Override
	public void showPopupAnimated(PopupScene popup, final float alpha,
			boolean animate) {
		// With animate true the popup is added in state 0 with no dimming; with false the overlay
		// fades to black at the given alpha over 250 ms and the popup starts in state 4. Both then
		// call show().
		if (popup != null) {
			if (animate) {
				topOverlay.addChild(popup, true);
				popup.setState(0);
			} else {
				topOverlay.animateBackgroundColor(0.0f, 0.0f, 0.0f, alpha, 250L, 0L);

				topOverlay.addChild(popup, true);
				popup.setState(4);
			}

			popup.show();
		}
	}

	@Override
	public void showPopup(PopupScene popup) {
		// Default dim alpha is 0.6.
		showPopupAnimated(popup, 0.6f, false);
	}

	@Override
	public void removePopup(PopupScene popup) {
		// Every overlay child must be a PopupScene. Matching popups are hidden, directly on the GL
		// thread or through a task; when no other popup remains the dim fades to clear over 150
		// ms. Children are not removed here.
		if (topOverlay.getChildCount() > 0) {
			int remaining = topOverlay.getChildCount();
			for (int i = remaining - 1; i >= 0; --i) {
				PopupScene shown = (PopupScene) topOverlay.getChild(i);
				if (shown == popup) {
					--remaining;
					if (isRenderThread()) {
						shown.hide();
					} else {
						postToGl(new HidePopupTask(shown));
					}
				}
			}

			if (remaining <= 0) {
				topOverlay.animateBackgroundColor(0.0f, 0.0f, 0.0f, 0.0f, 150L, 0L);
			}
		}
	}

	@Override
	public void removeTasksOfClass(Class<?> type) {
		// Matches the exact runtime class, so subclasses stay queued.
		synchronized (pendingTasks) {
			for (Iterator<Runnable> it = pendingTasks.iterator(); it.hasNext();) {
				if (it.next().getClass() == type)
					it.remove();
			}

			if (delayedTasks.size() > 0) {
				for (int i = delayedTasks.size() - 1; i >= 0; --i) {
					if (delayedTasks.get(i).task.getClass() == type) {
						delayedTasks.remove(i);
					}
				}
			}
		}
	}

	@Override
	public SpriteNode findPopup(Class<?> cls) {
		// Searches newest first and returns only a popup in state 0 of exactly this class, or
		// null.
		PopupScene found = null;
		for (int i = topOverlay.getChildCount() - 1; i >= 0; --i) {
			PopupScene shown = (PopupScene) topOverlay.getChild(i);
			if (shown.getState() == 0
					&& shown.getClass() == cls) {
				found = shown;
				break;
			}
		}

		return found;
	}

	@Override
	public Context getContext() {
		return activity;
	}

	/**
	 * Adding 45 rounds to the nearest step: 300 gives 270, and 350 gives 360, which the modulo
	 * turns into 0.
	 */
	@Override
	public int getRotation() {
		// 가장 가까운 90도 단위로 맞춘다.
		return (((orientation + 45) / 90) * 90) % 360;
	}

	@Override
	public SnapshotEditText getEditText() {
		return editText;
	}

	@Override
	public int getWidth() {
		return deviceWidth;
	}

	@Override
	public int getHeight() {
		return deviceHeight;
	}

	@Override
	public int getDesignWidth() {
		return designWidth;
	}

	@Override
	public int getDesignHeight() {
		return designHeight;
	}

	@Override
	public SpriteNode getLayer(int type) {
		// Out-of-range types are clamped: -1 gives layer 0 and 5 gives layer 2.
		return layers[Math.max(0, Math.min(2, type))];
	}

	@Override
	public boolean isRenderThread() {
		return Thread.currentThread() == glThread;
	}

	@Override
	public long getElapsedTime() {
		return elapsedTime;
	}

	@Override
	public float[] getColor() {
		return overlayColor;
	}

	@Override
	public int getMode() {
		return drawMode;
	}

	@Override
	public float getScale() {
		return touchScale;
	}

	public void setScreenSize(int w, int h) {
		deviceWidth = w;
		deviceHeight = h;
	}

	public void pushRootScene(Scene scene) {
		// Only for the first scene: it goes straight onto the stack in phase 0 without show().
		if (sceneStack.size() > 0) {
			throw new RuntimeException("SceneStack is not empty");
		}

		sceneStack.push(scene);
		currentScene = sceneStack.peek();
		currentScene.setPhase(0);
	}

	/**
	 * Runs on the UI thread. The event is copied because the caller's event is not kept. Touches
	 * are dropped until the first frame is drawn, or while the spinner or toast is not in state 4.
	 * The 10 ms sleep throttles the UI thread.
	 */
	public void dispatchEvent(MotionEvent event) {
		if (frameRendered) {
			MotionEvent evt = MotionEvent.obtain(event);
			if (spinnerLayer.getState() == 4
					&& toastLayer.getState() == 4) {
				synchronized (pendingTouchEvents) {
					pendingTouchEvents.add(evt);
				}
			} else {
				evt.recycle();
			}

			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		}
	}

	public void pause() {
		orientationTracker.disable();

		// With no top scene it returns before anything else; otherwise the scene and every layer
		// get postUpdateTree, then shaders are released, the router reset and the matrix stack
		// cleared.
		Scene scene;
		synchronized (sceneStack) {
			try {
				scene = getTopScene();
			} catch (ArrayIndexOutOfBoundsException ex) {
				return;
			}
		}

		if (scene == null) {
			return;
		}

		scene.postUpdateTree();

		if (popupLayer != null) {
			popupLayer.postUpdateTree();
		}

		if (dialogLayer != null) {
			dialogLayer.postUpdateTree();
		}

		if (topOverlay != null) {
			topOverlay.postUpdateTree();
		}

		for (int i = 0; i < layers.length; ++i) {
			if (layers[i] != null) {
				layers[i].postUpdateTree();
			}
		}

		shaderManager.release(this);
		eventRouter.reset();
		matrixStack.clear();
	}

	public void resume() {
		orientationTracker.enable();
		// The tracker restarts at once; the rest waits for the next frame on the GL thread.
		postToGl(new ResumeTask(this));
	}

	public void setEditText(SnapshotEditText editText) {
		this.editText = editText;
	}

	public void setCamera(PreviewSurfaceView camera) {
		this.camera = camera;
	}

	@Override
	public PreviewSurfaceView getCamera() {
		return camera;
	}
}
