/*
 * Lets scene-graph code use the renderer without depending on its class: views such as
 * CategoryTabButton take it in their constructor and pass it to their base class. Its calls cover
 * scheduling across threads, the scene stack, shared Android objects and drawing.
 */
package com.valmefen.mcgraphics;

import android.content.Context;
import android.graphics.RectF;
import android.app.Activity;

import com.android.volley.RequestQueue;
import com.valmefen.fituin.fitting.FittingSwipeContainer;
import com.valmefen.fituin.fitting.SnapshotEditText;
import com.valmefen.fituin.scene.camera.PreviewSurfaceView;
import com.valmefen.mcgraphics.image.EventRouter;
import com.valmefen.mcgraphics.image.ImageData;
import com.valmefen.mcgraphics.shader.ShaderManager;
import com.valmefen.mcgraphics.shader.ShaderProgram;
import com.valmefen.mcgraphics.sprite.Sprite;
import com.valmefen.mcgraphics.sprite.SpriteBatch;
import com.valmefen.mcgraphics.view.FittingMenuView;
import com.valmefen.mcgraphics.view.PopupScene;
import com.valmefen.mcgraphics.view.Scene;
import com.valmefen.mcgraphics.view.SceneArgs;
import com.valmefen.mcgraphics.view.SpriteNode;

/**
 * What the scene graph sees of the renderer: threads and tasks, the scene stack and layers, shared
 * resources, and immediate-mode drawing in design units with the colour set by setColor
 * (premultiplied). Round shapes take their centre.
 */
public interface RenderContext {

	/**
	 * Work on Android views or the activity, such as FinishActivityTask's finish call, belongs on
	 * this thread.
	 */
	void runOnUiThread(Runnable action);

	/**
	 * UI-thread input reaches the scene graph through here; ActivityResultTask is one such task.
	 */
	void postToGl(Runnable action);

	void postDelayed(Runnable action, long millis);

	void cancelTask(Runnable action);

	void removeTasksOfClass(Class<?> type);

	boolean isRenderThread();

	Scene getTopScene();

	void openScene(Class<?> cls, SceneArgs args);

	/**
	 * The number of scenes to take off comes from args. PopSceneTask counts null args or a count
	 * under 1 as one, and does nothing when the scene is no longer current.
	 */
	boolean requestPop(Scene from, SceneArgs args);

	/**
	 * Scene.onHideEnd calls this once a popped scene's hide animation ends; until then, the scene
	 * stays stacked.
	 */
	void popSceneTask(Scene scene);

	/**
	 * Per GoBackTask, shown popups take the back key newest first, before the model menu and the
	 * current scene.
	 */
	void showPopup(PopupScene popup);

	void showPopup(PopupScene popup, float alpha);

	void showPopupAnimated(PopupScene popup, float alpha, boolean animate);

	void removePopup(PopupScene popup);

	SpriteNode findPopup(Class<?> cls);

	SpriteNode getLayer(int type);

	FittingMenuView getPopupLayer();

	FittingSwipeContainer getDialogLayer();

	Activity getActivity();

	Context getContext();

	RequestQueue getRequestQueue();

	EventRouter getEventRouter();

	SpriteBatch getTextureBank();

	Sprite getFrameBuffer();

	/**
	 * Shared by all scenes: FituinActivity adds one full-width, invisible field beside the scene
	 * view.
	 */
	SnapshotEditText getEditText();

	/**
	 * FituinActivity adds this surface to the FrameLayout before the scene view, so it lies
	 * beneath it.
	 */
	PreviewSurfaceView getCamera();

	int getRotation();

	int getWidth();

	int getHeight();

	int getDesignWidth();

	int getDesignHeight();

	float getScale();

	long getElapsedTime();

	/**
	 * Premultiplied: half-transparent white is (0.5, 0.5, 0.5, 0.5), not (1, 1, 1, 0.5).
	 */
	void setColor(float red, float green, float blue, float alpha);

	float[] getColor();

	void setClearColor(float red, float green, float blue, float alpha);

	void drawTexture(float x, float y, float width, float height);

	void drawQuad(float x, float y, float width, float height);

	void drawPoint(float x, float y, float radius);

	void drawStroke(float x, float y, float width, float height, float weight);

	/**
	 * Takes edges where drawRect takes a size: a box from x 5 to 15 has right 15 here but width 10
	 * there.
	 */
	void drawRectStroke(float left, float top, float right, float bottom, float weight);

	void drawLine(float x1, float y1, float x2, float y2, float width);

	void drawRect(float x, float y, float width, float height);

	void drawShape(float left, float top, float right, float bottom, float weight, float radius);

	void drawLineSegment(float x1, float y1, float x2, float y2, float width);

	void fillCircle(float cx, float cy, float radius);

	void drawCircle(float cx, float cy, float radius, float weight);

	void drawRing(float cx, float cy, float radius, float thickness);

	void drawRing(float cx, float cy, float radius, float thickness, float soft);

	void fillEllipse(float cx, float cy, float rx, float ry);

	/**
	 * Centred like the round shapes: width 40 at cx 100 spans x 80 to 120.
	 */
	void fillRoundRect(float cx, float cy, float width, float height, float radius);

	void fillRoundRect(float cx, float cy, float width, float height, float radius, float soft);

	void drawShadow(float cx, float cy, float radius, float blur);

	void drawHighlight(float cx, float cy, float radius);

	void setMode(int flags);

	int getMode();

	void showSpinner(boolean show, RectF area);

	void showToast(boolean show, int orientation, RectF area);

	void setViewMatrix(float[] m);

	float[] getViewMatrix();

	float[] getProjectionMatrix();

	void pushMatrix();

	void popMatrix();

	void applyMatrix();

	ShaderProgram getShader(ShaderManager.ProgramType type);

	ShaderProgram getShader();

	boolean routeEvent(ImageData evt);
}
