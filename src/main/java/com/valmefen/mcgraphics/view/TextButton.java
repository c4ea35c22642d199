/*
 * Extends CgButton with a text sprite drawn after the icon, both scaled by zoom and by press.
 * setText rebuilds the OffscreenBuffer only when size, alignment or flags change, and otherwise
 * just replaces its text; destroy releases the buffer. onStep draws an inset rounded background
 * when an inset is set, and a checkable button flips its checked state on click and then reports
 * full press progress.
 */
package com.valmefen.mcgraphics.view;

import android.graphics.Paint;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.sprite.OffscreenBuffer;

/**
 * A button whose content is a text sprite beside the icon. Centred text sits at the bounds centre
 * plus the text offset; left-aligned text starts at the left edge plus the offset.
 */
public class TextButton extends CgButton {
    private OffscreenBuffer textSprite;
    private String text;
    private float textSize;
    private Paint.Align textAlign = Paint.Align.CENTER;
    private boolean bold, shadow, flag3;
    private final float[] textColor = { 1f, 1f, 1f, 1f };
    private float textOffsetX, textOffsetY;
    private float inset;
    private float zoom = 1f;
    private float pressedScale = 1f;
    private boolean checkable, checked;

    public TextButton(RenderContext context) {
        super(context, 0);
    }

    public TextButton(RenderContext context, int layer) {
        super(context, layer);
    }

    public TextButton(RenderContext context, int layer, float x, float y, float width, float height) {
        super(context, layer, x, y, width, height, 0, 0);
    }

    public TextButton(RenderContext context, int layer, float x, float y, float width, float height, float anchorX,
            float anchorY) {
        super(context, layer, x, y, width, height, anchorX, anchorY);
    }

    public void setText(String text, float size) {
        setText(text, size, textAlign, bold, shadow, flag3);
    }

    /**
     * Rebuilds the text sprite; a null text clears it. The flags are handed to OffscreenBuffer.
     */
    public void setText(String text, float size, Paint.Align align, boolean bold, boolean shadow, boolean flag3) {
        // Computed before the fields below are overwritten, so it compares against the style the
        // current sprite was built with; with no sprite yet it is false.
        final boolean same = textSprite != null && size == textSize && align == textAlign && bold == this.bold
                && shadow == this.shadow && flag3 == this.flag3;
        this.textAlign = align;
        this.bold = bold;
        this.shadow = shadow;
        this.flag3 = flag3;
        // A null text releases the sprite but keeps the new style flags and the old textSize.
        if (text == null) {
            releaseText();
            this.text = null;
            return;
        }
        if (same) {
            // Only the text can differ here, so the existing buffer is updated instead of
            // recreated.
            if (!text.equals(this.text))
                textSprite.setText(text);
        } else {
            // The old buffer is released before the new one is created, so one buffer is held at a
            // time.
            releaseText();
            textSprite = OffscreenBuffer.create(context, text, size, align, bold, shadow, flag3);
        }
        this.text = text;
        this.textSize = size;
    }

    private void releaseText() {
        if (textSprite != null) {
            textSprite.release();
            textSprite = null;
        }
    }

    public OffscreenBuffer getTextSprite() {
        return textSprite;
    }

    public void setTextColor(float r, float g, float b, float a) {
        textColor[0] = r;
        textColor[1] = g;
        textColor[2] = b;
        textColor[3] = a;
    }

    public void setTextAlign(Paint.Align align) {
        // Affects placement in drawContent; the buffer is not rebuilt here.
        textAlign = align;
    }

    public void setTextOffset(float x, float y) {
        textOffsetX = x;
        textOffsetY = y;
    }

    /**
     * Shrinks the background by this much on every side.
     */
    public void setInset(float inset) {
        this.inset = inset;
    }

    /**
     * Makes a click toggle the checked state; a checked button draws its pressed look.
     */
    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    /**
     * Content scale.
     */
    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    /**
     * Content scale at full press.
     */
    public void setPressedScale(float scale) {
        pressedScale = scale;
    }

    @Override
    protected void dispatchClick() {
        // Flipped on each click, before the base click handling runs.
        if (checkable)
            checked = !checked;
        super.dispatchClick();
    }

    @Override
    protected float getPressProgress() {
        // A checked button reports full press, so it keeps the pressed look when not touched.
        return checked ? 1f : super.getPressProgress();
    }

    @Override
    protected void onStep(float alpha) {
        // applyStateColor runs only when an inset is set; if it returns false the base onStep
        // draws instead.
        if (inset > 0 && applyStateColor(alpha)) {
            // The rounded rect is centred on the anchor-adjusted bounds, shifted by contentOffsetY
            // and shrunk by inset on each side; 200x80 with inset 10 gives 180x60.
            context.fillRoundRect(-getAnchorX() + getWidth() / 2f, -getAnchorY() + getHeight() / 2f + contentOffsetY,
                    getWidth() - 2 * inset, getHeight() - 2 * inset, cornerRadius);
            drawContent(0, contentOffsetY, alpha);
        } else {
            super.onStep(alpha);
        }
    }

    @Override
    protected void drawContent(float x, float y, float alpha) {
        // Blends from zoom to zoom times pressedScale as pressLevel goes from 0 to 1; zoom 1,
        // pressedScale 0.9 and pressLevel 0.5 give 0.95.
        final float scale = zoom * (1f + (pressedScale - 1f) * pressLevel);
        if (icon != null) {
            // Colour channels are premultiplied by the combined alpha of colour, tint and fade.
            final float a = iconColor[3] * tint[3] * alpha;
            applyColor(iconColor[0] * tint[0] * a, iconColor[1] * tint[1] * a, iconColor[2] * tint[2] * a, a);
            icon.drawScaled(x + iconOffsetX * scale, y + iconOffsetY * scale, iconScale * scale);
        }
        if (textSprite != null) {
            final float a = textColor[3] * tint[3] * alpha;
            applyColor(textColor[0] * tint[0] * a, textColor[1] * tint[1] * a, textColor[2] * tint[2] * a, a);
            final float left = x - getAnchorX();
            // Vertical centre of the bounds plus the scaled text offset, shared by all three
            // alignments.
            final float cy = y - getAnchorY() + getHeight() / 2f + textOffsetY * scale;
            if (textAlign == Paint.Align.LEFT) {
                // The sprite is placed by its centre, so half its scaled width is added to start
                // the text at left plus offset; left 0, offset 10, width 100 and scale 1 put the
                // centre at 60.
                textSprite.drawScaled(left + textOffsetX + textSprite.getWidth() * scale / 2f, cy, scale);
            } else if (textAlign == Paint.Align.RIGHT) {
                // Mirrors the left case from the right edge, with the offset measured inwards.
                textSprite.drawScaled(left + getWidth() - textOffsetX - textSprite.getWidth() * scale / 2f, cy, scale);
            } else {
                // Here the horizontal offset is scaled, while the left and right cases use it
                // unscaled.
                textSprite.drawScaled(left + getWidth() / 2f + textOffsetX * scale, cy, scale);
            }
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // The text buffer is released after the base destroy.
        releaseText();
    }
}
