/*
 * Keeps an ordered list of sprite nodes on a stage, where later entries draw on top and are hit
 * first. Touch events go to the base node, then to a GestureHelper, which finds a child through
 * hitTest, raises it with selectAndRaise and moves it with writeChildState and dragTo. Adding
 * retains a sprite's image data, and forced removal or clearing releases it. A StageListener, if
 * set, hears of additions, removals and selection changes.
 */
package com.valmefen.mcgraphics.view;

import android.view.MotionEvent;

import com.valmefen.fituin.scene.fitting.FittingSprite;
import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.animation.AnimationListener;
import com.valmefen.mcgraphics.animation.Tween;
import com.valmefen.mcgraphics.image.ImageData;
import com.valmefen.mcgraphics.sprite.Sprite;

import java.util.ArrayList;

public final class SpriteStage extends SpriteNode implements Draggable {

    /**
     * Scratch point shared by all stages; hitTest overwrites it for each child.
     */
    private static float[] pointBuffer = new float[2];
    private final GestureHelper<SpriteNode> dragger;
    private StageListener listener;
    private SpriteNode selected;
    /**
     * Children in draw order: index 0 is drawn first and lies at the bottom.
     */
    final ArrayList<SpriteNode> spriteNodes;

    private SpriteStage(RenderContext c) {
        super(c);
        this.selected = null;
        this.dragger = new GestureHelper<SpriteNode>(this);
        this.spriteNodes = new ArrayList<SpriteNode>(1);
    }

    public SpriteStage(RenderContext context, final float x, final float y, final float w, final float h) {
        this(context, x, y, w, h, 0.0f, 0.0f);
    }

    private SpriteStage(RenderContext c, final float x, final float y, final float w, final float h, final float scaleX, final float scaleY) {
        this(c);
        setBounds(x, y, w, h, 0.0f, 0.0f);
    }

    private void dispatchSelection(final SpriteNode child, final boolean selectedState) {
        if (this.listener != null) {
            this.listener.onChildSelected(child, selectedState);
        }
    }

    @Override
    public final int dispatchTouchEvent(MotionEvent event) {
        // The base node gets the event first; the gesture helper sees it only when the base
        // returns 0, and a return of 1 means the event was consumed.
        int handled = super.dispatchTouchEvent(event);
        if (handled == 0 && this.dragger.handleTouch(event)) {
            handled = 1;
        }
        // Action 2 is ACTION_MOVE and 1 is ACTION_UP; while a child is selected, moves are passed
        // on with pressed true and the release with false, and both count as handled.
        if (event.getAction() == 2) {
            if (this.selected != null) {
                if (this.selected instanceof TouchListener) {
                    ((TouchListener)this.selected).onTouch(event, true);
                }
                handled = 1;
            }
        }
        else if (event.getAction() == 1 && this.selected != null) {
            handled = 1;
            if (this.selected instanceof TouchListener) {
                ((TouchListener)this.selected).onTouch(event, false);
            }
        }
        return handled;
    }

    @Override
    public final Object hitTest(final PointerInfo pt) {
        // Topmost child first; the touch point is mapped into each child's local space
        for (int i = this.spriteNodes.size() - 1; i >= 0; --i) {
            final SpriteNode child = this.spriteNodes.get(i);
            final float x = pt.getX();
            final float y = pt.getY();
            // Inverse of the child's transform, applied in reverse order: a child at (100, 50)
            // with scale 2 and no rotation maps touch (120, 70) to local (10, 10).
            tempMatrix.reset();
            tempMatrix.postTranslate(-child.getX(), -child.getY());
            tempMatrix.postScale(1.0f / child.getScale(), 1.0f / child.getScale());
            tempMatrix.postRotate(-child.getRotationZ());
            pointBuffer[0] = x;
            pointBuffer[1] = y;
            tempMatrix.mapPoints(pointBuffer);
            if (child.containsPoint(pointBuffer[0], pointBuffer[1])) {
                return child;
            }
        }
        // A miss notifies the listener with a null child, while the selected field keeps its
        // value.
        this.dispatchSelection(null, false);
        return null;
    }

    /**
     * Appends at the top without retaining image data, without tag ordering and without notifying
     * the listener.
     */
    public final void appendChild(final FittingSprite child) {
        this.spriteNodes.add(child);
    }

    public final void setListener(final StageListener listener) {
        this.listener = listener;
    }

    public final void addSprite(final SpriteNode sp, final float x, final float y, final float scale, final float rotation) {
        // The node must be a CgImageView; without a sprite or image data, nothing is added or
        // retained.
        Sprite spr = ((CgImageView)sp).getSprite();
        if (spr == null || spr.getImageData() == null) {
            return;
        }
        spr.getImageData().retain();
        sp.setLocation(x, y);
        sp.setScaleImmediate(scale);
        sp.setRotationZImmediate(rotation);
        // Keep children ordered by ascending tag, untagged ones after tagged ones
        boolean added = false;
        for (int i = 0, n = this.spriteNodes.size(); i < n; ++i) {
            final Integer childTag = (Integer)sp.getTag();
            final Integer tag = (Integer)this.spriteNodes.get(i).getTag();
            // sp goes before the first child that is untagged or has a larger tag, so tags [1, 3,
            // null] plus 2 give [1, 2, 3, null]; equal tags keep insertion order, and an untagged
            // sp goes last.
            if ((tag == null && childTag != null) || (tag != null && childTag != null && childTag < tag)) {
                this.spriteNodes.add(i, sp);
                added = true;
                break;
            }
        }
        if (!added) {
            this.spriteNodes.add(sp);
        }
        if (this.listener != null) {
            this.listener.onChildAdded(sp);
        }
    }

    @Override
    public final void selectAndRaise(final Object child, final PointerInfo pt) {
        final SpriteNode node = (SpriteNode)child;
        // Moving the node to the end draws it on top and makes hitTest find it first; nodes not on
        // the stage are ignored.
        if (this.spriteNodes.contains(node)) {
            this.spriteNodes.remove(node);
            this.spriteNodes.add(node);
            this.selected = node;
            this.dispatchSelection(node, true);
        }
    }

    @Override
    public final void writeChildState(final Object child, final DragState state) {
        final SpriteNode node = (SpriteNode)child;
        // Rotation is stored in degrees on the node but passed to the drag state in radians;
        // dragTo converts it back.
        state.setState(node.getX(), node.getY(), true, node.getScale(), false, 1.0f, 1.0f, true, (float)Math.toRadians(node.getRotationZ()));
    }

    @Override
    public final boolean isDraggable(final PointerInfo pt, final Object child) {
        return false;
    }

    @Override
    public final boolean dragTo(final Object child, final DragState state, final PointerInfo pi) {
        final SpriteNode node = (SpriteNode)child;
        node.setPosition(state.getX(), state.getY(), false);
        node.setScale(state.getScale(), false);
        node.setRotationZ((float)Math.toDegrees(state.getRotation()), true);
        return false;
    }

    public final void removeSprite(final SpriteNode sp, final boolean forceDelete) {
        if (sp == null) {
            return;
        }
        this.spriteNodes.size();
        if (!this.spriteNodes.contains(sp)) {
            return;
        }
        // A child that is still animating is left in place, and no listener call is made.
        if (sp.isAnimating()) {
            return;
        }
        // Forced removal releases the image data and drops the child at once. Otherwise the child
        // stays in spriteNodes, drawn and hit-testable, until the fade's onEnd recycles and removes
        // it.
        if (forceDelete) {
            if (sp instanceof CgImageView) {
                ((CgImageView)sp).getSprite().getImageData().release();
            }
            this.spriteNodes.remove(sp);
        }
        else {
            // Fade out, then drop the child once the animation ends
            final Tween tween = new Tween(this.getRenderContext(), 1.0f, 0.0f);
            tween.setListener(new AnimationListener() {
                @Override
                public void onAnimationStart() {
                }

                @Override
                public void onAnimationEnd() {
                    if (sp instanceof CgImageView) {
                        Sprite spr = ((CgImageView)sp).getSprite();
                        if (spr != null) {
                            spr.release();
                        }
                    }
                    spriteNodes.remove(sp);
                }
            });
            sp.setHideAnimation(tween);
            sp.hideAnimated(100L, 0L);
        }
        // Selection and the listener are updated at once, even when the fade has not yet removed
        // the child.
        if (sp == this.selected) {
            this.dispatchSelection(sp, false);
            this.selected = null;
        }
        if (this.listener != null) {
            this.listener.onChildRemoved(sp, forceDelete);
        }
    }

    @Override
    protected final void renderChildren(final float alpha) {
        super.renderChildren(alpha);
        // Each child's transform is pushed and popped around its render so transforms do not pile
        // up from one child to the next.
        for (int i = 0, n = this.spriteNodes.size(); i < n; ++i) {
            final SpriteNode node = this.spriteNodes.get(i);
            this.context.pushMatrix();
            node.applyTransform(this.context.getViewMatrix());
            this.context.applyMatrix();
            node.render(alpha);
            this.context.popMatrix();
        }
    }

    public final SpriteNode getTopChild() {
        // The last entry is the topmost child; null when the stage is empty.
        return (this.spriteNodes.size() > 0) ? this.spriteNodes.get(this.spriteNodes.size() - 1) : null;
    }

    public final int getChildCount2() {
        return this.spriteNodes.size();
    }

    public final void clearChildren() {
        // Releases the image data of each CgImageView child; the listener gets no onChildRemoved
        // calls, only a deselection with a null child when one was selected.
        for (int i = 0, n = this.spriteNodes.size(); i < n; ++i) {
            SpriteNode img = this.spriteNodes.get(i);
            if (img instanceof CgImageView) {
                Sprite spr = ((CgImageView) img).getSprite();
                if (spr != null) {
                    ImageData d = spr.getImageData();
                    if (d != null) d.release();
                }
            }
        }
        this.spriteNodes.clear();
        if (this.selected != null) {
            this.dispatchSelection(null, false);
            this.selected = null;
        }
    }

    public final void deselect() {
        if (this.selected != null) {
            this.dispatchSelection(this.selected, false);
            this.selected = null;
        }
    }

    public final ArrayList<SpriteNode> getChildren() {
        // Returns the live list; changes made through it skip retaining, releasing and listener
        // calls.
        return this.spriteNodes;
    }

    @Override
    public final void update() {
        super.update();
        // Walking backwards means that if a child's update removes it from the list, no remaining
        // child is skipped.
        for (int i = this.spriteNodes.size() - 1; i >= 0; --i) {
            this.spriteNodes.get(i).update();
        }
    }
}
