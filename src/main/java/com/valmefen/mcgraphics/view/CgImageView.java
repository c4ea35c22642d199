package com.valmefen.mcgraphics.view;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.image.ImageData;
import com.valmefen.mcgraphics.sprite.Sprite;

/**
 * Draws one sprite scaled into the node's bounds: FIT_CENTER shows the whole image, CENTER_CROP
 * fills the bounds and crops the overflow through the sprite's source rect. A node without a size
 * draws the image at scale 1 centred on its anchor.
 */
public class CgImageView extends SpriteNode {

    public enum ScaleType {
        FIT_CENTER, CENTER_CROP
    }

    private Sprite sprite;
    private ScaleType scaleType = ScaleType.FIT_CENTER;
    /** Set when the node takes its size from the sprite. */
    private boolean sizeToSprite;
    private float imageScale = 1f, originX, originY;
    private float srcX, srcY, srcWidth, srcHeight;

    public CgImageView(RenderContext context) {
        super(context);
    }

    public CgImageView(RenderContext context, Sprite sprite) {
        super(context);
        setImage(sprite, true);
    }

    public CgImageView(RenderContext context, ImageData data) {
        this(context, new Sprite(context, data, data.getWidth() / 2f, data.getHeight() / 2f));
    }

    public CgImageView(RenderContext context, float x, float y, float width, float height) {
        super(context, x, y, width, height);
    }

    public CgImageView(RenderContext context, float x, float y, float width, float height, float anchorX,
            float anchorY) {
        super(context, x, y, width, height, anchorX, anchorY);
    }

    /**
     * With resize the node takes the sprite's size with a centred anchor.
     */
    public void setImage(Sprite sprite, boolean resize) {
        this.sprite = sprite;
        sizeToSprite = resize;
        onRefresh();
    }

    public Sprite getSprite() {
        return sprite;
    }

    public ImageData getImageData() {
        return sprite != null ? sprite.getImageData() : null;
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    /**
     * Takes a reference on the image, released by whoever removes the view.
     */
    public void prepare() {
        final ImageData data = getImageData();
        if (data != null)
            data.retain();
    }

    /**
     * Measures the sprite again, e.g. after its text or mesh changed.
     */
    @Override
    public void onRefresh() {
        if (sizeToSprite && sprite != null) {
            final float w = sprite.getWidth(), h = sprite.getHeight();
            setBounds(getX(), getY(), w, h, w / 2f, h / 2f);
        }
    }

    private boolean layout() {
        if (sprite == null)
            return false;
        final boolean crop = scaleType == ScaleType.CENTER_CROP && sprite.getImageData() != null;
        final float iw = crop ? sprite.getImageData().getWidth() : sprite.getWidth();
        final float ih = crop ? sprite.getImageData().getHeight() : sprite.getHeight();
        final float w = getWidth(), h = getHeight();
        if (iw <= 0 || ih <= 0)
            return false;
        if (w <= 0 || h <= 0)
            imageScale = 1f;
        else
            imageScale = crop ? Math.max(w / iw, h / ih) : Math.min(w / iw, h / ih);
        originX = -getAnchorX() + (w - iw * imageScale) / 2f;
        originY = -getAnchorY() + (h - ih * imageScale) / 2f;
        srcX = 0;
        srcY = 0;
        srcWidth = iw;
        srcHeight = ih;
        if (crop && w > 0 && h > 0) {
            srcWidth = w / imageScale;
            srcHeight = h / imageScale;
            srcX = (iw - srcWidth) / 2f;
            srcY = (ih - srcHeight) / 2f;
        }
        return true;
    }

    @Override
    protected void onStep(float alpha) {
        if (layout()) {
            context.setColor(alpha, alpha, alpha, alpha);
            drawFrame(srcX, srcY, srcWidth, srcHeight, alpha);
            // The sprite's pivot lands where the source rect's pivot falls in the view.
            drawImage(originX + (srcX + sprite.getOffsetX()) * imageScale,
                    originY + (srcY + sprite.getOffsetY()) * imageScale, imageScale, imageScale, alpha);
        }
    }

    /**
     * Source-rect hook, in image pixels.
     */
    protected void drawFrame(float srcX, float srcY, float srcWidth, float srcHeight, float alpha) {
        if (scaleType == ScaleType.CENTER_CROP)
            sprite.setSourceRect(srcX, srcY, srcWidth, srcHeight);
    }

    /**
     * Draws the sprite with its pivot at x, y and the given scales.
     */
    protected void drawImage(float x, float y, float scaleX, float scaleY, float alpha) {
        sprite.drawScaled(x, y, scaleX, scaleY);
    }

    public float toImageX(float x) {
        layout();
        return (x - originX) / imageScale;
    }

    public float toImageY(float y) {
        layout();
        return (y - originY) / imageScale;
    }

    public float toViewX(float x) {
        layout();
        return originX + x * imageScale;
    }

    public float toViewY(float y) {
        layout();
        return originY + y * imageScale;
    }

    public float toViewScale(float scale) {
        layout();
        return scale * imageScale;
    }

    public float getCanvasScale() {
        layout();
        return imageScale;
    }
}
