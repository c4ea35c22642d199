package com.valmefen.mcgraphics.view;

import android.view.MotionEvent;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.sprite.Sprite;

/**
 * Clickable node. Touches drive a NORMAL/PRESSED state; pressLevel ramps toward it (200 ms in, 300
 * ms out) and blends the background between the NORMAL and PRESSED colours. A release inside the
 * button returns 0 from onSelfTouch, so the parent fires the click. The layer is the button id.
 */
public class CgButton extends SpriteNode {

    public enum ButtonState {
        NORMAL, PRESSED
    }

    protected ButtonState buttonState = ButtonState.NORMAL;
    protected float pressLevel;
    protected boolean transitioning;
    protected long transitionStart;
    /** Vertical offset of the content origin. */
    protected float contentOffsetY;
    protected Sprite icon;
    protected float iconOffsetX, iconOffsetY;
    protected float iconScale = 1f;
    protected final float[] iconColor = { 1f, 1f, 1f, 1f };
    protected final float[] tint = { 1f, 1f, 1f, 1f };
    protected float cornerRadius = 5f;

    private final float[][] stateColors = new float[ButtonState.values().length][];
    private final float[] blended = new float[4];
    private Sprite normalImage, pressedImage;
    private boolean pressEffect;
    private int highlightSteps, highlightStep;
    private int style, alignment;
    private String extra;

    public CgButton(RenderContext context, int layer) {
        super(context, layer);
        setClickable(true);
    }

    public CgButton(RenderContext context, int layer, float width, float height) {
        this(context, layer);
        setBounds(0, 0, width, height, 0, 0);
    }

    public CgButton(RenderContext context, int layer, float x, float y, float width, float height, float anchorX,
            float anchorY) {
        this(context, layer);
        setBounds(x, y, width, height, anchorX, anchorY);
    }

    private void setButtonState(ButtonState next) {
        if (buttonState != next) {
            buttonState = next;
            transitioning = true;
            transitionStart = context.getElapsedTime();
        }
    }

    @Override
    protected int onSelfTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setButtonState(ButtonState.PRESSED);
                return 1;
            case MotionEvent.ACTION_MOVE:
                if (buttonState == ButtonState.PRESSED && !containsPoint(event.getX(), event.getY()))
                    setButtonState(ButtonState.NORMAL);
                return 1;
            case MotionEvent.ACTION_UP:
                final boolean inside = buttonState == ButtonState.PRESSED;
                setButtonState(ButtonState.NORMAL);
                return inside ? 0 : 1;
            case MotionEvent.ACTION_CANCEL:
                setButtonState(ButtonState.NORMAL);
                return 1;
            default:
                return 1;
        }
    }

    @Override
    public void cancelTouch() {
        super.cancelTouch();
        setButtonState(ButtonState.NORMAL);
    }

    /**
     * The press level, 0 when settled in NORMAL and 1 when settled in any other state.
     */
    protected float getPressProgress() {
        if (transitioning) {
            final long dt = context.getElapsedTime() - transitionStart;
            float level = ButtonState.NORMAL == buttonState ? dt / 300f : dt / 200f;
            if (level > 1) {
                transitioning = false;
                level = 1;
            }
            return ButtonState.NORMAL == buttonState ? 1 - level : level;
        }
        return ButtonState.NORMAL == buttonState ? 0 : 1;
    }

    @Override
    public void update() {
        super.update();
        pressLevel = getPressProgress();
        // The highlight counter steps toward highlightSteps while pressed and back to 0 after.
        if (buttonState != ButtonState.NORMAL) {
            if (highlightStep < highlightSteps)
                highlightStep++;
        } else if (highlightStep > 0) {
            highlightStep--;
        }
    }

    @Override
    protected void onStep(float alpha) {
        final float left = -getAnchorX(), top = -getAnchorY();
        final float cx = left + getWidth() / 2f, cy = top + getHeight() / 2f;
        if (applyStateColor(alpha)) {
            if (cornerRadius > 0)
                context.fillRoundRect(cx, cy + contentOffsetY, getWidth(), getHeight(), cornerRadius);
            else
                context.drawQuad(left, top + contentOffsetY, getWidth(), getHeight());
        }
        final Sprite image = pressLevel > 0.5f && pressedImage != null ? pressedImage : normalImage;
        if (image != null) {
            applyColor(alpha, alpha, alpha, alpha);
            image.draw(cx, cy + contentOffsetY);
        }
        drawContent(0, contentOffsetY, alpha);
        if (pressEffect && pressLevel > 0) {
            final float shade = 0.15f * pressLevel * alpha;
            applyColor(0, 0, 0, shade);
            if (cornerRadius > 0)
                context.fillRoundRect(cx, cy + contentOffsetY, getWidth(), getHeight(), cornerRadius);
            else
                context.drawQuad(left, top + contentOffsetY, getWidth(), getHeight());
        }
    }

    /**
     * Sets the background colour for the current press level, premultiplied by alpha. Returns false,
     * leaving the colour unchanged, when no state colour is set or it is fully transparent.
     */
    protected final boolean applyStateColor(float alpha) {
        final float[] normal = stateColors[ButtonState.NORMAL.ordinal()];
        float[] pressed = stateColors[ButtonState.PRESSED.ordinal()];
        if (normal == null && pressed == null)
            return false;
        if (pressed == null)
            pressed = normal;
        for (int i = 0; i < 4; i++) {
            final float from = normal != null ? normal[i] : 0f;
            blended[i] = from + (pressed[i] - from) * pressLevel;
        }
        // Colours are stored straight and drawn premultiplied.
        final float a = blended[3] * alpha;
        if (a <= 0)
            return false;
        applyColor(blended[0] * a, blended[1] * a, blended[2] * a, a);
        return true;
    }

    protected void applyColor(float r, float g, float b, float a) {
        context.setColor(r, g, b, a);
    }

    /**
     * Draws the content; x, y is the content origin in the node's anchor space.
     */
    protected void drawContent(float x, float y, float alpha) {
        if (icon != null) {
            final float a = iconColor[3] * tint[3] * alpha;
            applyColor(iconColor[0] * tint[0] * a, iconColor[1] * tint[1] * a, iconColor[2] * tint[2] * a, a);
            icon.drawScaled(x + iconOffsetX, y + iconOffsetY, iconScale);
        }
    }

    public void setStateColor(ButtonState state, float r, float g, float b, float a) {
        stateColors[state.ordinal()] = new float[] { r, g, b, a };
    }

    public void setImage(Sprite sprite) {
        icon = sprite;
    }

    public Sprite getIcon() {
        return icon;
    }

    /**
     * Background images for the normal and pressed states, and the icon.
     */
    public void setImages(Sprite normal, Sprite pressed, Sprite icon) {
        normalImage = normal;
        pressedImage = pressed;
        this.icon = icon;
    }

    public void setImageOffset(float x, float y) {
        iconOffsetX = x;
        iconOffsetY = y;
    }

    public void setImageColor(float r, float g, float b, float a) {
        iconColor[0] = r;
        iconColor[1] = g;
        iconColor[2] = b;
        iconColor[3] = a;
    }

    public void setImageScale(float scale) {
        iconScale = scale;
    }

    /**
     * Multiplies the content colours.
     */
    public void setTint(float r, float g, float b, float a) {
        tint[0] = r;
        tint[1] = g;
        tint[2] = b;
        tint[3] = a;
    }

    public void setCornerRadius(float radius) {
        cornerRadius = radius;
    }

    /**
     * Darkens the button while it is pressed.
     */
    public void setPressEffect(boolean enabled) {
        pressEffect = enabled;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public void setHighlightSteps(int steps) {
        highlightSteps = steps;
    }

    public int getHighlightStep() {
        return highlightStep;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getExtra() {
        return extra;
    }

    public float getOffsetY() {
        return contentOffsetY;
    }

    /**
     * Drops the icon and extra before a recycled button is bound again.
     */
    public void clearContent() {
        icon = null;
        extra = null;
        reset();
    }

    /**
     * Returns to NORMAL with no press ramp running.
     */
    public void reset() {
        buttonState = ButtonState.NORMAL;
        transitioning = false;
        pressLevel = 0;
        highlightStep = 0;
    }
}
