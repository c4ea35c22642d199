package com.valmefen.fituin.scene.cutout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.valmefen.imageprocessing.ImageProcessing;
import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.sprite.Sprite;
import com.valmefen.mcgraphics.texture.BitmapTexture;

/**
 * The cut-out mask in canvas pixels, opaque white where the garment is kept, painted with a round
 * brush: draw mode (active) and restore mode (editable) add to it, erase mode takes away. It gives
 * the composite two layers: the stroke cuts away what the mask leaves out, and during a draw-mode
 * stroke the whole photo shows with the fill, the mask in the marker colour, over it.
 */
final class MaskEditor {
    private final RenderContext context;
    private final Bitmap mask, cut;
    private final Canvas maskCanvas, cutCanvas;
    private final Paint outside = new Paint();
    private final Paint scaled = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final BitmapTexture maskTexture, cutTexture;
    private final Sprite maskSprite, cutSprite;
    private ScrollListener listener;
    private boolean editable, active, touching, changed = true, empty = true;
    private float lastX, lastY, brushSize = 40;

    MaskEditor(RenderContext context, int width, int height) {
        this.context = context;
        mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        cut = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas(mask);
        cutCanvas = new Canvas(cut);
        outside.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        maskTexture = new BitmapTexture(context, null, mask);
        cutTexture = new BitmapTexture(context, null, cut);
        maskSprite = new Sprite(context, maskTexture, 0, 0);
        cutSprite = new Sprite(context, cutTexture, 0, 0);
    }

    void setListener(ScrollListener listener) {
        this.listener = listener;
    }

    /** Outside draw mode: true restores, false erases. */
    void setEditable(boolean editable) {
        this.editable = editable;
    }

    /** Draw mode. */
    void setActive(boolean active) {
        this.active = active;
    }

    /** The brush diameter in canvas pixels. */
    void setScale(float size) {
        brushSize = size;
    }

    boolean hasMask() {
        return !empty;
    }

    /** The mask itself, or a copy that another thread may read. */
    Bitmap getMask(boolean copy) {
        return copy ? mask.copy(Bitmap.Config.ARGB_8888, false) : mask;
    }

    /** Replaces the mask with another one, scaled to the canvas. */
    void setMask(Bitmap b) {
        mask.eraseColor(Color.TRANSPARENT);
        maskCanvas.drawBitmap(b, null, new Rect(0, 0, mask.getWidth(), mask.getHeight()), scaled);
        changed = true;
        measure();
    }

    void reset() {
        mask.eraseColor(Color.TRANSPARENT);
        changed = true;
        empty = true;
    }

    /**
     * Paints with one finger: true when the touch was taken. A touch that isn't a single pointer
     * (a pinch) ends the stroke and is left to the zoom.
     */
    boolean handleTouch(int action, float x, float y, boolean single) {
        if (!single) {
            if (touching) {
                endStroke();
            }
            return false;
        }
        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            touching = true;
            paint(x, y, x, y);
            listener.onDrag(x, y, true);
            return true;
        case MotionEvent.ACTION_MOVE:
            if (touching) {
                paint(lastX, lastY, x, y);
                listener.onDrag(x, y, false);
            }
            return touching;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (touching) {
                endStroke();
                return true;
            }
            return false;
        default:
            return touching;
        }
    }

    private void paint(float x0, float y0, float x1, float y1) {
        boolean add = active || editable;
        stamp(x0, y0, x1, y1, add);
        lastX = x1;
        lastY = y1;
        changed = true;
        if (add) {
            empty = false;
        }
    }

    /**
     * The round brush moved from (x0, y0) to (x1, y1), anti-aliased: white added over the mask, or
     * its alpha taken away. Only the pixels of the stroke's box are read and written.
     */
    private void stamp(float x0, float y0, float x1, float y1, boolean add) {
        float r = brushSize / 2;
        int left = Math.max(0, (int) Math.floor(Math.min(x0, x1) - r - 1));
        int top = Math.max(0, (int) Math.floor(Math.min(y0, y1) - r - 1));
        int right = Math.min(mask.getWidth(), (int) Math.ceil(Math.max(x0, x1) + r + 1));
        int bottom = Math.min(mask.getHeight(), (int) Math.ceil(Math.max(y0, y1) + r + 1));
        int w = right - left, h = bottom - top;
        if (w <= 0 || h <= 0) {
            return;
        }
        int[] px = new int[w * h];
        mask.getPixels(px, 0, w, left, top, w, h);
        float dx = x1 - x0, dy = y1 - y0, length = dx * dx + dy * dy;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float cx = left + x + 0.5f - x0, cy = top + y + 0.5f - y0;
                float t = length > 0 ? Math.max(0, Math.min(1, (cx * dx + cy * dy) / length)) : 0;
                float d = (float) Math.hypot(cx - t * dx, cy - t * dy);
                float a = Math.max(0, Math.min(1, r + 0.5f - d));
                if (a > 0) {
                    int i = y * w + x, old = px[i] >>> 24;
                    int alpha = Math.round(add ? 255 * a + old * (1 - a) : old * (1 - a));
                    px[i] = alpha == 0 ? 0 : alpha << 24 | (add ? 0xffffff : px[i] & 0xffffff);
                }
            }
        }
        mask.setPixels(px, 0, w, left, top, w, h);
    }

    private void endStroke() {
        touching = false;
        if (!active && !editable) {
            measure();
        }
        listener.onUpdate();
    }

    private void measure() {
        int[] bounds = new int[4];
        ImageProcessing.getBoundRect(mask, bounds);
        empty = bounds[2] <= 0;
    }

    /** GL thread, every frame: the changed mask goes to its textures. */
    void update() {
        if (changed) {
            changed = false;
            cut.eraseColor(Color.WHITE);
            cutCanvas.drawBitmap(mask, 0, 0, outside);
            maskTexture.update(mask);
            cutTexture.update(cut);
        }
    }

    /**
     * Into the composite, under a blend that erases by alpha: what the mask leaves out. Nothing
     * during a draw-mode stroke, nor in draw mode before anything is painted.
     */
    void drawStroke(float x, float y) {
        if (!active || (!touching && !empty)) {
            cutSprite.draw(x, y);
        }
    }

    /** Into the composite, over it: the mask in the marker colour during a draw-mode stroke. */
    void drawFill(float x, float y) {
        if (active && touching) {
            context.setColor(0.16f, 0.3f, 0.27f, 0.4f);
            maskSprite.draw(x, y);
        }
    }

    /** Frees the textures and the bitmaps. */
    void clear() {
        maskSprite.release();
        cutSprite.release();
        mask.recycle();
        cut.recycle();
    }
}
