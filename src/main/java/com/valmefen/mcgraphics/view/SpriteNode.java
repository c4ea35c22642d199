/*
 * Implements a node in a 2D/3D sprite scene graph, drawn through a RenderContext matrix stack.
 * Each node holds current and target values for position, scale, rotation, alpha and background
 * colour. Each update() call moves the current values a third of the way toward their targets,
 * then updates the visible children. Touch events enter at the root: each parent maps the event
 * into a child's local coordinates and hit-tests it there, and the child that accepts an
 * ACTION_DOWN receives the rest of that gesture. Show and hide run through optional Animation
 * objects and switch the node's state between 0 and 4. While a node is non-zero and not animating,
 * it is skipped by render, update and touch dispatch.
 */
package com.valmefen.mcgraphics.view;

import android.content.Context;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.MotionEvent;

import com.analytics.tracking.EventTracker;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.valmefen.fituin.AppConfig;
import com.valmefen.fituin.FituinApplication;
import com.valmefen.fituin.util.AppUtils;
import com.valmefen.fituin.util.Prefs;
import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.animation.Animation;
import com.valmefen.mcgraphics.animation.Tween;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SpriteNode {
	/**
	 * Shared by every node, so dispatchToChild and isPointInside reset it before use.
	 * dispatchToChild has finished with it before it recurses into the child, so nested use does
	 * not disturb it.
	 */
	protected static Matrix tempMatrix = new Matrix();
	
	public final RenderContext context; // 렌더링 컨텍스트

	private Object tag;
	
	/**
	 * Current values that render and hit-testing read; the target fields below are what update()
	 * eases them toward.
	 */
	private float x, y, z; // position relative to parent
	private float anchorX, anchorY;
	private float width, height;
	
	private float rotationX, rotationY, rotationZ;
	private float pivotX, pivotY;
	private float scale = 1f; 
	
	private float targetX, targetY, targetZ;
	private float targetRotationX, targetRotationY, targetRotationZ;
	private float targetScale = 1f;

	private float alpha = 1f, targetAlpha = 1f;
	
	/**
	 * Both arrays stay null until setBackgroundColor first runs, and render draws a background
	 * only once targetBackgroundColor exists.
	 */
	protected float[] backgroundColor;
	protected float[] targetBackgroundColor;
    
	protected SpriteNode parent;
	protected ArrayList<SpriteNode> children;
	
	/**
	 * Created on the first add and set back to null when removeRunningAnimation empties it.
	 */
	private ArrayList<Animation> runningAnimations;
	
	private StateListener stateListener;
	private SpriteClickListener clickListener;
	private EndListener endListener;
	
	/**
	 * Set by the first update(), which also calls onStart once; updateTree and postUpdateTree skip
	 * children that are not yet started.
	 */
	private boolean started = false;
	
	/**
	 * True after a first tap on a double-tap node, while the node waits for a second tap or for
	 * the double-tap timeout in update().
	 */
	protected boolean tapPending = false;
	private long touchDownTime;
	private float touchDownX, touchDownY;
	/**
	 * Largest distance allowed between the first tap's down point and the second tap's up point
	 * for onDoubleTap to fire.
	 */
	private float touchSlop;
	
	private boolean pressed = false;
	protected boolean cancelOnOutsideTouch = false;
	
	private boolean enabled = true;
	private boolean clickable = false;
	
	private boolean longPressEnabled = false;
	private boolean doubleTapEnabled = false;
	
	/**
	 * 0 means shown and 4 means hidden by startHide or hideAnimated; any other non-zero value also
	 * keeps the node out of render, update and touch unless a show or hide animation runs.
	 */
	protected int state = 0;
	
	private BackgroundColorAnimation backgroundAnimation;
	
	/*
	 *  Animations
	 */
	private Animation showAnimation;
	private Animation hideAnimation;

	private int layer;
	
	/**
	 * Set when the child being updated asks to be removed; updateChildren takes it out of the list
	 * once that child's update() returns.
	 */
	private boolean removePending = false;

	public SpriteNode(RenderContext context) {
		this.context = context;
		touchSlop = TouchConfig.getDoubleTapSlop(context);
	}
	
	public SpriteNode(RenderContext context, float x, float y, float width,
			float height) {
		this(context, x, y, width, height, 0f, 0f);
	}

	public SpriteNode(RenderContext context, float x, float y, float width,
			float height, float anchorX, float anchorY) {
		this(context);
		setBounds(x, y, width, height, anchorX, anchorY);
	}
	
	public SpriteNode(RenderContext context, int layer) {
		this(context);
		this.layer = layer;
	}

	/**
	 * The list is not checked for duplicates, so adding a node twice lists it twice. With
	 * linkParent false, the child's parent stays as it was, so getScreenX and getScene on the
	 * child will not reach this node.
	 */
	public void addChild(SpriteNode child, boolean linkParent) {
		if (children == null) {
			children = new ArrayList<SpriteNode>();
		}
		
		children.add(child);
		
		if (linkParent) {
			child.parent = this;
		}
	}
	
	/**
	 * Returns true only when the animation was newly added, so callers start it just once even if
	 * they call again while it is listed.
	 */
	private boolean addRunningAnimation(Animation animation) {
		if (animation != null) {
			if (runningAnimations == null) {
				runningAnimations = new ArrayList<Animation>();
			}
			
			if (!runningAnimations.contains(animation)) {
				runningAnimations.add(animation);
				return true;
			}
		}
		
		return false;
	}
	
	// 부모 노드들의 스케일을 누적한 값
	private float getWorldScale() {
		// Product of this scale and every ancestor's scale, e.g. a parent at 2 and this node at
		// 0.5 give 1.
		return (parent != null ? parent.getWorldScale() : 1f) * scale;
	}
	
	/**
	 * A positive duration reuses one BackgroundColorAnimation per node. If it is still in the
	 * running list, playAnimation sets its new values, duration and delay but does not restart it.
	 */
	public final void animateBackgroundColor(float red, float green, float blue, float alpha, long duration, long delay){
		// A non-positive duration applies the colour at once and drops any pending colour animation.
		if(duration <= 0L){
			setBackgroundColor(red, green, blue, alpha);
			if(backgroundAnimation != null){
				backgroundAnimation.cancel();
				backgroundAnimation = null;
			}
			
		}
		else{
			if(backgroundAnimation == null)
				backgroundAnimation = new BackgroundColorAnimation(this, context);
			backgroundAnimation.setValues(red, green, blue, alpha);
			playAnimation(backgroundAnimation, duration, delay);
		}
	}
	
	/**
	 * The quad starts at minus the anchor, so the anchor point sits at the node's local origin.
	 */
	protected void drawBackground(float red, float green, float blue, float alpha) {
		context.setColor(red, green, blue, alpha);
		context.drawQuad(-anchorX, -anchorY, width, height);
	}
	
	protected void restoreState(Bundle state) {
		
	}
	
	protected void onStep(float alpha) {
		
	}
	
	/**
	 * setLocation writes both current and target position, so the node jumps without easing.
	 */
	public void setBounds(float x, float y, float width, float height, float anchorX, float anchorY) {
		setLocation(x, y);
		
		this.anchorX = anchorX;
		this.anchorY = anchorY;
		
		this.width = width;
		this.height = height;
	}
	
	public void setRect(float x, float y, float width, float height) {
		setBounds(x, y, width, height, 0f, 0f);
	}
	
	public final void setBackgroundColor(float red, float green, float blue, float alpha) {
		setBackgroundColor(red, green, blue, alpha, true);
	}
	
	/**
	 * With now false only the target changes and update() eases the colour toward it.
	 */
	public void setBackgroundColor(float red, float green, float blue, float alpha, boolean now) {
		if (targetBackgroundColor == null) {
			targetBackgroundColor = new float[] { red, green, blue, alpha };
		} else {
			targetBackgroundColor[0] = red;
			targetBackgroundColor[1] = green;
			targetBackgroundColor[2] = blue;
			targetBackgroundColor[3] = alpha;
		}
		
		// The first call also fills the current colour, even when now is false, so easing never
		// starts from zeros.
		if (backgroundColor == null) {
			backgroundColor = new float[] { red, green, blue, alpha };
		} else if (now) {
			backgroundColor[0] = red;
			backgroundColor[1] = green;
			backgroundColor[2] = blue;
			backgroundColor[3] = alpha;
		}
	}
	
	public final void setPosition(float x, float y, float z, boolean now) {
		targetX = x;
		targetY = y;
		targetZ = z;
		
		if (now) {
			this.x = x;
			this.y = y;
			this.z = z;
		}
	}
	
	public final void setPosition(float x, float y, boolean now) {
		targetX = x;
		targetY = y;
		
		if (now) {
			this.x = x;
			this.y = y;
		}
	}
	
	/**
	 * Shows through the stored animation if one was set, with whatever duration it already has.
	 * Otherwise it falls back to a 200 ms Tween. It does nothing while state is already 0.
	 */
	public void show() {
		if(state != 0){
			if(showAnimation == null) showAnimated(200L, 0L);
			else{
				if(showAnimation.isRunning())
					return;

				if(hideAnimation != null && hideAnimation.isRunning())
					hideAnimation.cancel();
				
				state = 0;
				showAnimation.setTarget(this).setLoop(false).start();
			}
		}
	}
	
	/**
	 * The first call creates a 0-to-1 Tween; later calls reuse it with the new duration and delay.
	 * The call returns early if the node is already shown or the show animation is running.
	 */
	public void showAnimated(long duration, long delay) {
		if(state == 0)
			return;
		
		if(showAnimation == null)
			showAnimation = new Tween(context, 0f, 1f);
		else{
			if(showAnimation.isRunning())
				return;
		}
		
		if(hideAnimation != null && hideAnimation.isRunning())
			hideAnimation.cancel();
		
		state = 0;
		targetAlpha = 0f;
		showAnimation.setTarget(this).setDuration(duration).setDelay(delay).setLoop(false).start();
	}

	/**
	 * The argument must not be null, since setTarget is called on it at once.
	 */
	public final void setShowAnimation(Animation showAnimation) {
		this.showAnimation = showAnimation;
		this.showAnimation.setTarget(this);
	}
	
	/**
	 * Animations started here stay in the running list until their step() returns true in
	 * update().
	 */
	public final void playAnimation(Animation animation, long duration, long delay) {
		if(animation != null){
			animation.setTarget(this).setDuration(duration).setDelay(delay);
			if (addRunningAnimation(animation)) {
				animation.start();
			}
		}
	}
	
	public final void startAnimation(Animation animation) {
		if (animation != null) {
			animation.setTarget(this);
			if(addRunningAnimation(animation)){
				animation.start();
			}
		}
	}
	
	public final boolean isStarted() {
		return started;
	}

	public final void markStarted() {
		this.started = true;
	}
	
	public final int getLayer() {
		return layer;
	}
	
	public final void setLayer(int layer) {
		this.layer = layer;
	}
	
	/**
	 * Each child draws in its own pushed matrix so its transform does not carry over to siblings.
	 * Index 0 draws first, so later children appear on top, which is why touch dispatch checks
	 * children from the last one back.
	 */
	protected void renderChildren(float alpha) {
		if (children != null) {
			final int size = getChildCount();
			
			for (int i = 0; i < size; i++) {
				final SpriteNode child = getChild(i);
				
				if (child.state == 0 || child.isAnimating()) {					
					context.pushMatrix();
					child.applyTransform(context.getViewMatrix());
					context.applyMatrix();
					child.render(alpha);
					context.popMatrix();
				}
			}
		}
	}
	
	/**
	 * Setting a state listener also turns on long-press detection, and with it clickable.
	 */
	public final void setStateListener(StateListener stateListener) {
		if(!longPressEnabled)
			setLongPressEnabled(true);
		this.stateListener = stateListener;
	}
	
	public final void setEndListener(EndListener endListener) {
		this.endListener = endListener;
	}
	
	protected void dispatchClick() {
		if(clickListener != null)
			clickListener.onClick(this);
	}
	
	/**
	 * A value of 0 leaves the builder's value unset; any other value, including the -1 from
	 * trackScreen, is sent.
	 */
	public final void trackEvent(String category, String action, String label, long value) {
		FituinApplication application = (FituinApplication) context.getActivity()
				.getApplication();
		Tracker tracker = application.getTracker();

		HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
		builder.setCategory(category);
		builder.setAction(action);
		builder.setLabel(label);
		if(value != 0L)
			builder.setValue(value);

		tracker.send(builder.build());
	}
	
	/**
	 * When AppConfig.useEventTracker is false, this sends a screen view plus a "Login" event
	 * labelled with the user id through the analytics Tracker. Otherwise it sends one "Login"
	 * event through EventTracker, with the screen name mapped to the user id.
	 */
	protected final void trackScreen(String screenName) {
		if (!AppConfig.useEventTracker) {
			Tracker tracker = ((FituinApplication) context.getActivity()
					.getApplication()).getTracker();
			tracker.setScreenName(screenName);
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
			trackEvent("Login", screenName, Prefs.getInstance(getContext()).getUserId(), -1L);
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put(screenName, Prefs.getInstance(getContext()).getUserId());
			EventTracker.onEvent(getContext(), "Login", params);
		}
	}

	/**
	 * Scale and rotations apply about the pivot: a local point p ends at (x,y)+pivot+RS(p-pivot).
	 * For example, with pivot (10,0), scale 2 and position 0, local (10,0) stays at (10,0) and the
	 * local origin lands at (-10,0).
	 */
	public final void applyTransform(float[] mat) {
		if (mat != null) {
			android.opengl.Matrix.translateM(mat, 0, x + pivotX, y + pivotY, z);
			
			if (scale != 1f) {
				android.opengl.Matrix.scaleM(mat, 0, scale, scale, 1f);
			}
			
			if (rotationX != 0f) {
				android.opengl.Matrix.rotateM(mat, 0, rotationX, 1f, 0f, 0f);
			}
			
			if (rotationY != 0f) {
				android.opengl.Matrix.rotateM(mat, 0, rotationY, 0f, 1f, 0f);
			}
			
			if (rotationZ != 0f) {
				android.opengl.Matrix.rotateM(mat, 0, rotationZ, 0f, 0f, 1f);
			}
			
			android.opengl.Matrix.translateM(mat, 0, -pivotX, -pivotY, 0f);
		}
	}
	
	/**
	 * Tests a point already in this node's local coordinates against an inclusive box. For
	 * example, anchor (50,20) with size 100x40 accepts x from -50 to 50 and y from -20 to 20.
	 */
	protected boolean containsPoint(float x, float y) {
		if (x < -anchorX)
			return false;
	
		if (x > -anchorX + width)
			return false;
		
		if (y < -anchorY)
			return false;
		
		if (y > -anchorY  + height)
			return false;
		
		return true;
	}
	
	/**
	 * On a node with no children, only index 0 is accepted and any other index returns false.
	 * Otherwise ArrayList.add throws for an index above the child count. The child is always
	 * linked to this parent.
	 */
	public final boolean insertChild(int index, SpriteNode child) {
		if (children == null) {
			if (index != 0)
				return false;
			
			children = new ArrayList<SpriteNode>();
		}
		
		children.add(index, child);
		child.parent = this;
		
		return true;
	}
	
	protected void onDetached(SpriteNode parentNode) {
		
	}
	
	/**
	 * Returns 1 by default, 2 when a captured child returned 2, or onSelfTouch's result. A
	 * disabled node returns 1 without looking at children, so a parent hit-testing it on
	 * ACTION_DOWN captures it and siblings under it get nothing.
	 */
	public int dispatchTouchEvent(MotionEvent event) {
		int dispatchResult = 1;
		
		if (enabled) {
			final int action = event.getAction();
			
			// An ACTION_DOWN while a child is still captured clears the capture and then goes only
			// to onSelfTouch for this event.
			if (touchedChild != null) {
				if (action == MotionEvent.ACTION_DOWN) {
					touchedChild = null;
				} else {
					int touchEventResult = dispatchToChild(event, touchedChild, false);
					
					if (touchedChild.clickable) {
						// An up within TouchConfig.tapTimeout of the down counts as a tap. A
						// slower up drops any pending tap.
						if (action == MotionEvent.ACTION_UP) {
							// 따닥을 지원하는 터치 
							if (Math.abs(context.getElapsedTime() - touchedChild.touchDownTime) < TouchConfig.tapTimeout) {
								// With double tap on, the first tap sets tapPending and restarts
								// touchDownTime at the up. The next down keeps the first down
								// position, so the slop check measures from it. If no second tap
								// comes, update() on the child fires dispatchClick after
								// doubleTapTimeout.
								if (touchedChild.doubleTapEnabled) {
									if (touchedChild.tapPending) {
										touchedChild.tapPending = false;
										
										final float deltaX = event.getX() - touchedChild.touchDownX;
										final float deltaY = event.getY() - touchedChild.touchDownY;
										
										if ((float)Math.sqrt(deltaX * deltaX + deltaY * deltaY) < touchSlop) {
											touchedChild.onDoubleTap();
										}
									} else {
										touchedChild.tapPending = true;
										touchedChild.touchDownTime = context.getElapsedTime();
									}	
								} else {
									touchedChild.tapPending = false;
									
									// Without double tap, the click fires only when the child's
									// own dispatch returned 0, that is, nothing inside it took the
									// event.
									if (touchEventResult == 0) { // if no ancestor/child consumed this event, click event
										touchedChild.dispatchClick();
									}	
								}
								
							} else {
								touchedChild.tapPending = false;
							}
						} else if(action == MotionEvent.ACTION_MOVE) {
							// The event here is in this node's coordinates, which is the parent
							// space that isPointInside expects.
							if (!touchedChild.isPointInside(event.getX(), event.getY())) { //点出界外, abort.
								touchedChild.tapPending = false;
							}
						}
					}
					
					// Capture ends on up or cancel, so the next ACTION_DOWN is hit-tested again.
					if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
						touchedChild.pressed = false;
						touchedChild = null;
					}
					
					dispatchResult = touchEventResult == 2 ? 2 : 1;
					return dispatchResult;
				}
				
			} else if (action == MotionEvent.ACTION_DOWN) {
				// Checks from the last child back, so the child drawn on top wins. Only children
				// in state 0 take part, and the first one that returns non-zero captures the
				// gesture.
				final int len = getChildCount() - 1;
				boolean eventHandled = false;
				
				for (int i = len; i >= 0; i--) {
					final SpriteNode child = getChild(i);
					
					if (child.state == 0) {
						if (dispatchToChild(event, child, true) != 0) {
							touchedChild = child;
							touchedChild.touchDownTime = context.getElapsedTime();
							touchedChild.pressed = true;
							
							// During a pending double tap, the first down position is kept for the
							// slop check.
							if (!touchedChild.tapPending) {
								touchedChild.touchDownX = event.getX();
								touchedChild.touchDownY = event.getY();
							}
							
							// Clears this node's own press and tap state so it does not also fire
							// a long press or click for a touch a child took.
							tapPending = pressed = false;
													
							dispatchResult = 1;
							eventHandled = true;
							break;	
						}
					}
				}
				
				if(eventHandled)
					return dispatchResult;
			} 
			
			dispatchResult = onSelfTouch(event);
		}
		
		return dispatchResult;
	}	
	

	/**
	 * Builds the inverse of the child's translate, scale and Z rotation, then hit-tests the mapped
	 * point. For example, a child at (100,50) with scale 2 maps (120,70) to (20,20) and then
	 * (10,10). The mapped event is recycled once the child returns, so the child must not keep it.
	 */
	public int dispatchToChild(MotionEvent event, SpriteNode child, boolean filtering) {
		tempMatrix.reset();
		
		tempMatrix.postTranslate(-child.x, -child.y);

		if (child.scale != 1f) {
			tempMatrix.postScale(1f / child.scale, 1f / child.scale);
		}
		if (child.rotationZ != 0f) {
			tempMatrix.postRotate(-child.rotationZ);
		}
		
		final MotionEvent target = AppUtils.transformEvent(event, tempMatrix);
		
		final boolean hit = child.containsPoint(target.getX(), target.getY());
		final int action = event.getAction();
		
		if (child.cancelOnOutsideTouch && action == MotionEvent.ACTION_DOWN && !hit) {
			child.cancelTouch();
		}
		
		// While filtering, a miss returns 0 without calling the child; captured dispatch passes
		// false so the child gets every event of its gesture.
		final int dispatchResult = filtering && !hit && touchedChild == null ? 0 : child.dispatchTouchEvent(target);
		
		target.recycle();
		
		return dispatchResult;
	}
	
	protected int onSelfTouch(MotionEvent event) {
		return 0;
	}
	
	private final float[] tempPoint = new float[2];
	
	/**
	 * Takes a point in the parent's coordinates and applies the same inverse mapping as
	 * dispatchToChild. Scale 0 returns false before 1/scale would become infinite.
	 */
	public boolean isPointInside(float px, float py) {
		if (scale == 0)
			return false;
		
		tempMatrix.reset();
		
		tempMatrix.postTranslate(-x, -y);

		if (scale != 1f) {
			tempMatrix.postScale(1f / scale, 1f / scale);
		}
		if (rotationZ != 0f) {
			tempMatrix.postRotate(-rotationZ);
		}
		
		tempPoint[0] = px;
		tempPoint[1] = py;
		
		tempMatrix.mapPoints(tempPoint);
		
		px = tempPoint[0];
		py = tempPoint[1];
		
		if (px < -anchorX)
			return false;
		
		if (px > -anchorX + width)
			return false;
		
		if (py < -anchorY)
			return false;
		
		if (py > -anchorY + height)
			return false;
		
		return true;
	}

	/**
	 * An out-of-range index throws from ArrayList.remove. With nullifyParent false, the child
	 * keeps its parent link and onDetached is not called.
	 */
	public SpriteNode removeChildAt(int index, boolean nullifyParent) {
		if (children != null) {
			final SpriteNode child = children.remove(index);
			
			if (child != null) {
				if (nullifyParent) {
					child.parent = null;
					child.onDetached(this);
				}

				return child;				
			}
		}
		
		return null;
	}
	
	/**
	 * Calls onDetached for every child from the last back, then drops the list itself.
	 */
	public void removeAllChildren() {
		if (children != null) {
			for (int i = getChildCount() - 1; i >= 0; i--) {
				final SpriteNode child = getChild(i);
				child.parent = null;
				child.onDetached(this);
			}
			
			children.clear();
			
			children = null;
		}
	}
	
	public final int getChildCount() {
		return children == null ? 0 : children.size();
	}
	
	protected SpriteNode touchedChild;
	
	public void hide() {
		startHide();
	}
	
	/**
	 * Runs the stored hide animation even where a subclass gives hide() another meaning.
	 */
	public void playExitAnimation() {
		startHide();
	}
	
	/**
	 * Hides through the stored animation if one was set, otherwise through a 150 ms Tween. It does
	 * nothing while state is already 4 or the hide animation is running.
	 */
	private void startHide() {
		if(state != 4){
			if(hideAnimation == null) hideAnimated(150L, 0L);
			else{
				if(hideAnimation.isRunning())
					return;

				if(showAnimation != null && showAnimation.isRunning())
					showAnimation.cancel();
				
				state = 4;
				targetAlpha = 1f;
				hideAnimation.setTarget(this).setLoop(false).start();
			}
		}
	}
	
	/**
	 * The first call creates a 1-to-0 Tween; later calls reuse it with the new duration and delay.
	 */
	public void hideAnimated(long duration, long delay) {
		if(state == 4)
			return;
		
		if(hideAnimation == null)
			hideAnimation = new Tween(context, 1f, 0f);
		else{
			if(hideAnimation.isRunning())
				return;
		}

		if(showAnimation != null && showAnimation.isRunning())
			showAnimation.cancel();
		
		state = 4;
		targetAlpha = 1f;
		hideAnimation.setTarget(this).setDuration(duration).setDelay(delay).setLoop(false).start();
	}
	
	public final void setHideAnimation(Animation hideAnimation) {
		this.hideAnimation = hideAnimation;
		this.hideAnimation.setTarget(this);
	}
	
	/**
	 * Alpha multiplies down the tree, e.g. a parent at 0.5 and this node at 0.8 draw at 0.4. Below
	 * 0.01 the node and all its descendants are skipped. All four background channels are
	 * multiplied by that alpha. Children draw over onStep output, and onRenderComplete draws over
	 * the children.
	 */
	public void render(float alpha) {
		if (state == 0 || isAnimating()) {
			if(this.alpha < 0.01f)
				;// no-op
			else{
				float outAlpha = this.alpha * alpha;
				
				if(targetBackgroundColor != null)
					drawBackground(this.backgroundColor[0] * outAlpha, this.backgroundColor[1] * outAlpha, this.backgroundColor[2] * outAlpha, this.backgroundColor[3] * outAlpha);
				
				onStep(outAlpha);
				renderChildren(outAlpha);
				onRenderComplete(outAlpha);
			}
		}	
	}
	
	protected void onRenderComplete(float alpha) {
		
	}

	/**
	 * If the child is the one updateChildren is updating right now, removing it from the list
	 * would shift the loop's indices. So only removePending is set and true is returned, while the
	 * parent link and onDetached are still handled at once.
	 */
	public boolean removeChildDetaching(SpriteNode childToRemove, boolean nullifyParent) {
		boolean result = false;
		
		if (children != null) {
			if(updatingChild != null && updatingChild == childToRemove){
				removePending = true;
				if (nullifyParent) {
					childToRemove.parent = null;
					childToRemove.onDetached(this);
				}
				
				return true;
			}
			
			if (children.remove(childToRemove)) {
				result = true;
				
				if (nullifyParent) {
					childToRemove.parent = null;
					childToRemove.onDetached(this);
				}
			}
		}
		
		return result;	
	}
	
	private SpriteNode updatingChild = null;
	
	/**
	 * Runs only while the node is shown or a show or hide animation is running; a hidden idle node
	 * and its whole subtree freeze.
	 */
	public void update() {
		if (!started) {
			started = true;
			
			onStart();
		}
		
		if (state == 0 || isAnimating()) {
			// 애니메이션이 동작 중일 때는 롱프레스/더블탭 타이머를 확인하지 않음.
			if (!isAnimating()) {
				// A press held longer than longPressTimeout with no pending tap fires onLongPress
				// once, because pressed is cleared first.
				if(longPressEnabled){
					if (pressed && !tapPending) {
						if (Math.abs(context.getElapsedTime() - touchDownTime) > TouchConfig.longPressTimeout) {
							touchedChild = null;
							tapPending = pressed = false;
							
							onLongPress();
						}
					}
				}
				
				if(doubleTapEnabled){
					if (tapPending) {
						if (Math.abs(context.getElapsedTime() - touchDownTime) > TouchConfig.doubleTapTimeout) {
							tapPending = false;
							
							dispatchClick();
						}
					}
				}
			}
			
			// Walks from the end because finished animations are removed during the loop. The list
			// only turns null when it empties, which can only happen at index 0, so the loop never
			// reads a null list.
			if (runningAnimations != null) {
				for (int i = runningAnimations.size() - 1; i >= 0; i--) { // 역순 체킹
					final Animation animation = runningAnimations.get(i);
					
					if (animation.step()) {
						removeRunningAnimation(animation);
					}
				}
			}

			if (showAnimation != null && showAnimation.isRunning()){
				if(showAnimation.step()){
					onShowEnd();
				}
			}
			
			// On the frame the hide animation finishes, easing and the children's update are
			// skipped and only onHideEnd runs.
			if(hideAnimation != null && hideAnimation.isRunning() && hideAnimation.step()){
				onHideEnd(); // 완전히 숨겨진 경우에만...
			}else {
				// Each value moves a third of its remaining distance per frame and snaps once
				// within 0.0005. For example, x going from 0 to 90 reads 30, 50, 63.3 on the first
				// three frames.
				if (x != targetX) {
					x += (targetX - x) / 3f;
	
					if (Math.abs(x - targetX) < 0.0005f) {
						x = targetX;
					};
				}
				
				if (y != targetY) {
					y += (targetY - y) / 3f;
					
					if (Math.abs(y - targetY) < 0.0005f) {
						y = targetY;
					};
				}
				
				if (z != targetZ) {
					z += (targetZ - z) / 3f;
					
					if (Math.abs(z - targetZ) < 0.0005f) {
						z = targetZ;
					};
				}
				
				if (scale != targetScale) {
					scale += (targetScale - scale) / 3f;
					
					if (Math.abs(scale - targetScale) < 0.0005f) {
						scale = targetScale;
					};
				}
				
				if (rotationX != targetRotationX) {
					// angleDelta gives the short way round, so 350 toward 10 moves by +20. The
					// value may pass 360 on the way, but the final snap sets it to the target
					// itself.
					float angleDeltaX = angleDelta(rotationX, targetRotationX);
					
			        if (Math.abs(angleDeltaX) < 0.0005f) {
			        	rotationX = targetRotationX;
			        } else {
			        	rotationX += angleDeltaX / 3f;
			        }
				}
				
				if (rotationY != targetRotationY) {
					float angleDeltaY = angleDelta(rotationY, targetRotationY);
					
			        if (Math.abs(angleDeltaY) < 0.0005f) {
			        	rotationY = targetRotationY;
			        } else {
			        	rotationY += angleDeltaY / 3f;
			        }
				}
				
				if (rotationZ != targetRotationZ) {
					float angleDeltaZ = angleDelta(rotationZ, targetRotationZ);
					
			        if (Math.abs(angleDeltaZ) < 0.0005f) {
			        	rotationZ = targetRotationZ;
			        } else {
			        	rotationZ += angleDeltaZ / 3f;
			        }
				}
				
				if (alpha != targetAlpha) {
					alpha += (targetAlpha - alpha) / 3f;
					
					if (Math.abs(alpha - targetAlpha) < 0.0005f) {
						alpha = targetAlpha;
					};
				}
				
				// backgroundColor is never null here, because setBackgroundColor fills it on its
				// first call together with the target.
				if(targetBackgroundColor != null){
					for(int i = 0; i < 4; i++){
						if(backgroundColor[i] != targetBackgroundColor[i]){
							backgroundColor[i] += (targetBackgroundColor[i] - backgroundColor[i]) / 3f;
							if (Math.abs(backgroundColor[i] - targetBackgroundColor[i]) < 0.0005f) {
								backgroundColor[i] = targetBackgroundColor[i];
							};
						}
					}
				}
				
				updateChildren();
			}
			
			
		}
		
	}
	

	/**
	 * updatingChild marks which child a removal must be deferred for. After such a removal, i and
	 * size both step back so the next child is not skipped. Children that are neither shown nor
	 * animating are passed over.
	 */
	protected void updateChildren() {
		if(children != null){
			int size = children.size();
			
			for (int i = 0; i < size; i++) {
				updatingChild = children.get(i);
				
				if (updatingChild.state == 0 || updatingChild.isAnimating()) {
					updatingChild.update();
					
					if(removePending) {
						children.remove(i);
						i--;
						
						size--;
						
						removePending = false;
					}
				}
			}
			
			updatingChild = null;
		}
	}
	
	/**
	 * Running animations are dropped from the list without being cancelled, unlike
	 * clearAnimations. Children are destroyed but stay attached.
	 */
	public void destroy() {
		if (showAnimation != null)
			showAnimation.cancel();
		
		if (hideAnimation != null)
			hideAnimation.cancel();
		
		if (runningAnimations != null)
			runningAnimations.clear();
		
		if (children != null) {
			final int size = getChildCount();
			
			for (int i = 0; i < size; i++) {
				final SpriteNode child = getChild(i);
				
				child.destroy();
			}
		}
	}
	
	/**
	 * The base version only passes the call to every child.
	 */
	public void invalidate() {
		if (children != null) {
			final int size = getChildCount();
			
			for (int i = 0; i < size; i++) {
				getChild(i).invalidate();
			}
		}
	}
	
	public void onStart() {
		
	}
	
	public void onHideEnd() {
	
}
	
	public void onRefresh() {
		
	}
	
	/**
	 * Release hook for recycled nodes, e.g. rows leaving a list.
	 */
	public void onTick() {
		
	}
	
	/**
	 * The nearest Scene from this node up, or null.
	 */
	public final Scene getScene() {
		// Starts at this node, so a Scene returns itself.
		SpriteNode ref = this;
		while (ref != null && !(ref instanceof Scene))
			ref = ref.parent;
		return (Scene) ref;
	}
	
	/**
	 * Cancels every animation started by playAnimation or startAnimation.
	 */
	public final void clearAnimations() {
		// The list is detached before cancelling, so cancel callbacks that reach
		// removeRunningAnimation find it null and do nothing, and the loop never sees it shrink.
		final ArrayList<Animation> list = runningAnimations;
		runningAnimations = null;
		if (list != null) {
			for (int i = 0; i < list.size(); i++)
				list.get(i).cancel();
		}
	}
	
	public final boolean containsChild(SpriteNode child) {
		return children != null && children.contains(child);
	}
	
	public final SpriteNode getParent() {
		return parent;
	}

	public final float getX() {
		return x;
	}

	public final float getY() {
		return y;
	}

	public final float getTargetX() {
		return targetX;
	}
	
	public final float getZ() {
		return z;
	}
	
	public final float getAnchorX() {
		return anchorX;
	}
	
	public final float getAnchorY() {
		return anchorY;
	}
	
	public final float getWidth() {
		return width;
	}
	
	public final float getHeight() {
		return height;
	}
	
	public final float getScale() {
		return scale;
	}
	
	public final float getRotationY() {
		return rotationY;
	}
	
	public final float getRotationZ() {
		return rotationZ;
	}
	
	/**
	 * For example, x 100 with anchorX 50 and width 100 gives left 50 and right 150.
	 */
	public final float getLeft() {
		return x - anchorX;
	}
	
	public final float getTop() {
		return y - anchorY;
	}
	
	public final float getRight() {
		return x - anchorX + width;
	}
	
	public final float getBottom() {
		return y - anchorY + height;
	}
	
	/**
	 * Only translation and accumulated parent scale enter the sum. For example, a parent at screen
	 * x 100 with world scale 2 puts a child with x 30 at 160.
	 */
	public final float getScreenX() {
		return (parent != null ? parent.getScreenX() + parent.getWorldScale() * x : x);
	}
	
	public final float getScreenY() {
		return (parent != null ? parent.getScreenY() + parent.getWorldScale() * y : y);
	}
	
	public final float getAlpha() {
		return alpha;
	}
	
	public final int getState() {
		return state;
	}

	public final void setX(float x, boolean now) {
		this.targetX = x;
		
		if (now) {
			this.x = x;
		}
	}

	public final void setY(float y, boolean now) {
		this.targetY = y;
		
		if (now) {
			this.y = y;
		}
	}
	
	public final void setLocation(float x, float y) {
		this.x = this.targetX = x;
		this.y = this.targetY = y;
	}
	
	public final void setZ(float z, boolean now) {
		this.targetZ = z;
		
		if (now) {
			this.z = z;
		}
	}
	
	public final void setScale(float scale, boolean now) {
		this.targetScale = scale;
		
		if (now) {
			this.scale = scale;
		}
	}
	
	public final void setAnchor(float anchorX, float anchorY) {
		this.anchorX = anchorX;
		this.anchorY = anchorY;
	}
	
	public final void setWidth(float width) {
		this.width = width;
	}
	
	public final void setHeight(float height) {
		this.height = height;
	}
	
	/**
	 * Sets both current and target, so the node moves without easing.
	 */
	public final void setLeft(float left) {
		x = anchorX + left;
		targetX = x;
	}
	
	public final void setTop(float top) {
		y = anchorY + top;
		targetY = y;
	}
	
	public final void setBottom(float bottom) {
		y = bottom - height - anchorY;
		targetY = y;
	}
	
	public final void setRight(float right) {
		x = right - width - anchorX;
		targetX = x;
	}
	
	public final void setAlpha(float alpha, boolean now) {
		this.targetAlpha = alpha;
		
		if (now) {
			this.alpha = alpha;
		}
	}
	
	/**
	 * These Immediate setters write current and target together, so no easing follows.
	 */
	public final void setScaleImmediate(float scale) {
		this.scale = scale;
		this.targetScale = scale;
	}
	
	public final void setYImmediate(float y) {
		this.y = y;
		this.targetY = y;
	}
	
	public final void setAlphaImmediate(float alpha) {
		setAlpha(alpha, true);
	}
	
	public final void setRotationX(float rotationX, boolean now) {
		this.targetRotationX = rotationX;
		
		if(now)
			this.rotationX = rotationX;
	}
	
	public final void setRotationYImmediate(float rotationY) {
		this.rotationY = rotationY;
		this.targetRotationY = rotationY;
	}
	
	public final void setRotationY(float rotationY, boolean now){
		this.targetRotationY = rotationY;
		
		if(now)
			this.rotationY = rotationY;
	}
	
	public final void setRotationZImmediate(float rotationZ) {
		this.rotationZ = rotationZ;
		this.targetRotationZ = rotationZ;
	}
	
	public final void setRotationZ(float rotationZ,  boolean now){
		this.targetRotationZ = rotationZ;
		
		if(now)
			this.rotationZ = rotationZ;
	}
	
	// GL 의 scissor 좌표는 화면 아래쪽이 원점이므로 y 를 뒤집어 계산한다.
	public final void setScissor(boolean enable) {
		// For example, on an 800-pixel-high surface, a node at screen y 100, height 50, anchor 0
		// and world scale 1 gives a bottom of 650 and a height of 50. The casts truncate, and the
		// GL scissor stays on until setScissor(false) is called.
		if (enable) {
			final float worldScale = getWorldScale();
			final int left = (int) (getScreenX() - anchorX * worldScale);
			final int bottom = (int) (context.getHeight() - getScreenY() - (height - anchorY) * worldScale);
			final int scissorWidth = (int) (width * worldScale);
			final int scissorHeight = (int) (worldScale * height);
			
			GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
			GLES20.glScissor(left, bottom, scissorWidth, scissorHeight);
		} else {
			GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
		}
	}
	
	/**
	 * The base version only forwards the call to enabled children in state 0.
	 */
	public void cancelTouch() {
		if (children != null) {
			final int size = getChildCount();
			
			for (int i = 0; i < size; i++) {
				final SpriteNode child = getChild(i);
				
				if (child.enabled && child.state == 0)
					child.cancelTouch();
			}
		}
	}
	
	/**
	 * Recurses only into children whose first update() has already run.
	 */
	public void updateTree() {
		if (children != null) {
			final int size = getChildCount();
			
			for (int i = 0; i < size; i++) {
				final SpriteNode child = getChild(i);
				
				if (child.started)
					child.updateTree();
			}
		}
	}
	
	public void postUpdateTree() {
		if (children != null) {
			final int size = getChildCount();
			
			for (int i = 0; i < size; i++) {
				final SpriteNode child = getChild(i);
				
				if (child.started)
					child.postUpdateTree();
			}
		}
	}
	
	public final float getPivotX() {
		return pivotX;
	}
	
	public final float getPivotY() {
		return pivotY;
	}
	
	public final void setPivot(float pivotX, float pivotY) {
		this.pivotX = pivotX;
		this.pivotY = pivotY;
	}

	/**
	 * Returns null for an index at or past the child count; a negative index still throws.
	 */
	public final SpriteNode getChild(int index) {
		if (children != null && getChildCount() > index)
			return children.get(index);
		
		return null;
	}
	
	/**
	 * Covers only the show and hide animations, not those started by playAnimation or
	 * startAnimation.
	 */
	public final boolean isAnimating() {
		return (showAnimation != null && showAnimation.isRunning()) || (hideAnimation != null && hideAnimation.isRunning());
	}
	
	public final void removeRunningAnimation(Animation animation) {
		if(animation != null && runningAnimations != null) {
			runningAnimations.remove(animation);
			if(runningAnimations.size() == 0)
				runningAnimations = null;
		}	
	}
	
	/**
	 * Also turns clickable on, even when the listener is null.
	 */
	public final void setClickListener(SpriteClickListener clickListener) {
		if (!clickable) clickable = true;
		this.clickListener = clickListener;
	}
	
	public final void setClickable(boolean clickable) {
		this.clickable = clickable;
	}

	public final void setTag(Object tag) {
		this.tag = tag;
	}
	
	public final Object getTag() {
		return this.tag;
	}
	
	public final Context getContext() {
		return context.getContext();
	}
	
	public final RenderContext getRenderContext() {
		return context;
	}
	
	public final void setCancelOnOutsideTouch(boolean cancelOnOutsideTouch) {
		this.cancelOnOutsideTouch = cancelOnOutsideTouch;
	}
	
	/**
	 * Turns clickable on even when double tap is being disabled.
	 */
	public final void enableDoubleTap(boolean enable) {
		clickable = true;
		doubleTapEnabled = enable;
	}

	public void onShowEnd() {
		if(endListener != null)
			endListener.onEnd();
		
	}
	
	/**
	 * Disabling long press leaves clickable as it was.
	 */
	public final void setLongPressEnabled(boolean longPressEnabled) {
		if(longPressEnabled) clickable = true;
		this.longPressEnabled = longPressEnabled;
		
		
	}
	
	/**
	 * An override replaces this short vibration unless it calls super.
	 */
	protected void onLongPress() {
		if(longPressEnabled){
			final Vibrator vibrator = (Vibrator) context.getContext().getSystemService(Context.VIBRATOR_SERVICE);
			
			vibrator.vibrate(25L);
		}
	
		
	}
	
	protected void onDoubleTap() {
		
	}
	
	public final void setEnabled(boolean enabled) {
		if(this.enabled != enabled)
			this.enabled = enabled;
	}
	
	public final boolean isEnabled() {
		return this.enabled;
	}
	
	public boolean removeChild(SpriteNode child) {
		return removeChildDetaching(child, true);
	}
	
	/**
	 * Cancels both show and hide animations and sets alpha and its target together to 1 for state
	 * 0, or 0 for any other state, so there is no fade.
	 */
	public void setState(int state) {
		if(this.state != state){
			this.state = state;
			
			if(showAnimation != null)
				showAnimation.cancel();
			
			if(hideAnimation != null)
				hideAnimation.cancel();
			
			this.targetAlpha = this.alpha = state == 0 ? 1 : 0;
		}
		
	}
	
	/**
	 * Walks up through nodes in state 0 and returns true on reaching one whose parent is a Scene.
	 * A node in any other state on the way, or a root that is not under a Scene, gives false.
	 */
	public boolean isInsideScene() {
		SpriteNode ref = this;
		boolean result = false;
		
		while (ref != null && ref.state == 0) {
			if (ref.parent != null) {
				if (ref.parent instanceof Scene) {
					result = true;
					break;
				} else {
					ref = ref.parent;
				}
			} else {
				break;
			}
		}
		
		return result;
	}

	/**
	 * Returns null in the base class; subclasses pair it with restoreState.
	 */
	protected Bundle saveState() {
		return null;
	}
	
	public final boolean isClickable() {
		return clickable;
	}
	
	protected static float angleDelta(float angle1, float angle2) {
        // Java's % keeps the dividend's sign, hence the +540 before the second modulo; the result
        // lies in [-180,180). For example, 350 to 10: -340 % 360 is -340, +540 gives 200, % 360 is
        // 200, and -180 gives 20.
        return (((angle2 - angle1) % 360 + 540) % 360) - 180;   
}
}
