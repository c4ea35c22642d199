package com.valmefen.mcgraphics.view;

import com.valmefen.mcgraphics.RenderContext;

/**
 * A dialog shown in the renderer's top overlay, never on the scene stack. It detaches and destroys
 * itself once its hide animation ends.
 */
public class PopupScene extends SpriteNode {

    public PopupScene(RenderContext context) {
        this(context, 0, 0, context.getDesignWidth(), context.getDesignHeight());
    }

    public PopupScene(RenderContext context, float x, float y, float width, float height) {
        super(context, x, y, width, height);
    }

    /**
     * A popup shown without a show animation gets onShowEnd here.
     */
    @Override
    public void onStart() {
        super.onStart();
        onLayout();
        playEnterAnimation();
        if (state == 0 && !isAnimating()) {
            onShowEnd();
        }
    }

    public void onLayout() {
    }

    public void playEnterAnimation() {
    }

    /**
     * Closing animation; it must end in dismiss().
     */
    @Override
    public void playExitAnimation() {
        dismiss();
    }

    public void dismiss() {
        getRenderContext().removePopup(this);
    }

    /**
     * Modal popups ignore back presses and touches outside.
     */
    public boolean isModal() {
        return false;
    }

    public void onBackPressed() {
        if (!isModal()) {
            playExitAnimation();
        }
    }

    @Override
    public void cancelTouch() {
        super.cancelTouch();
        if (cancelOnOutsideTouch && !isModal()) {
            playExitAnimation();
        }
    }

    /**
     * The lowest child bottom.
     */
    public float getContentHeight() {
        float bottom = 0;
        for (int i = 0, n = getChildCount(); i < n; i++) {
            bottom = Math.max(bottom, getChild(i).getBottom());
        }
        return bottom;
    }

    @Override
    public void onHideEnd() {
        super.onHideEnd();
        final SpriteNode parent = getParent();
        if (parent != null) {
            parent.removeChild(this);
            destroy();
        }
    }
}
