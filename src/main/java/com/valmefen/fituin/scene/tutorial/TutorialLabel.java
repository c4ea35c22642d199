/*
 * Builds a tutorial speech bubble: create sizes it from the text and centres it on the given
 * point, and onStep paints the optional pointer before the button draws itself. The label owns its
 * pointer sprite and frees it in destroy.
 */
package com.valmefen.fituin.scene.tutorial;

import android.view.MotionEvent;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.sprite.QuadSprite;
import com.valmefen.mcgraphics.view.TextButton;

/**
 * A speech-bubble label centred on its location: the text on the background colour set with
 * setBackgroundColor, with a pointer below it when pointer is 1, shifted sideways by pointerOffset. It
 * lets touches through.
 */
public class TutorialLabel extends TextButton {
    private final int pointer;
    private final float pointerOffset;
    private final QuadSprite pointerSprite;

    private TutorialLabel(RenderContext context, float x, float y, int pointer, int pointerOffset) {
        super(context, 0, x, y, 1, 1, 0.5f, 0.5f);
        this.pointer = pointer;
        this.pointerOffset = pointerOffset;
        pointerSprite = new QuadSprite(context, 14, 14, 0.5f, 0.5f);
    }

    public static TutorialLabel create(RenderContext context, float x, float y, String text, int pointer, int pointerOffset,
            int textSize, int cornerRadius) {
        final TutorialLabel label = new TutorialLabel(context, x, y, pointer, pointerOffset);
        label.setText(text, textSize);
        // Pads by one text size on each side and half a text size above and below; for example,
        // size 20 and a 100 by 24 text give 140 by 44.
        final float width = label.getTextSprite().getWidth() + 2 * textSize;
        final float height = label.getTextSprite().getHeight() + textSize;
        // The anchor at half the size centres the bubble on x, y.
        label.setBounds(x, y, width, height, width / 2, height / 2);
        label.setCornerRadius(cornerRadius);
        return label;
    }

    @Override
    protected void onStep(float alpha) {
        // The colour is the background colour premultiplied by alpha, and the 14-unit square is
        // turned 45 degrees so a corner points out.
        if (pointer == 1 && backgroundColor != null) {
            getRenderContext().setColor(backgroundColor[0] * alpha, backgroundColor[1] * alpha, backgroundColor[2] * alpha,
                    backgroundColor[3] * alpha);
            pointerSprite.drawRotated(pointerOffset, getHeight() / 2, 45);
        }
        super.onStep(alpha);
    }

    @Override
    protected int onSelfTouch(MotionEvent event) {
        return 0;
    }

    @Override
    public void destroy() {
        super.destroy();
        pointerSprite.release();
    }
}
