/*
 * The constructor takes everything it needs from the scene on the calling thread: the file path,
 * the orientation, the canvas size and a copy of the mask. doInBackground then works only on those
 * copies. onPreExecute shows the spinner, and doInBackground returns a white-on-transparent mask
 * at work size, or null. onPostExecute hides the spinner, installs the mask and bounces the canvas
 * at the garment centre that doInBackground left in centerX and centerY.
 */
package com.valmefen.fituin.scene.cutout;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.valmefen.imageprocessing.ImageProcessing;
import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.image.FileImageData;
import com.valmefen.mcgraphics.image.ImageData;
import com.valmefen.mcgraphics.view.CgAsyncTask;

import java.util.ArrayDeque;

/**
 * Automatic capture: finds the garment on the photo and makes it the mask. The background grows
 * from the edges of the search area over pixels close in colour to their neighbour and to the
 * edges' mean colour; what it doesn't reach is the garment. With a mask painted already, the
 * search area is its box with a margin. The work is done on a copy at most 256 px wide or high.
 */
final class CaptureTask extends CgAsyncTask {
    private static final int SIZE = 256;
    /**
     * Both are sums of absolute RGB channel differences as computed by distance, so they range
     * from 0 to 765.
     */
    private static final int STEP = 40, SPREAD = 150;

    private final CutoutScene scene;
    private final String path;
    private final int orientation, width, height;
    private final Bitmap hint;
    private float centerX, centerY;

    CaptureTask(CutoutScene scene, RenderContext context) {
        super(context);
        this.scene = scene;
        ImageData image = scene.sourceSprite.getImageData();
        path = image instanceof FileImageData ? ((FileImageData) image).getPath() : null;
        orientation = scene.selectedThumb != null ? scene.selectedThumb.getOrientation() : 0;
        width = (int) scene.cutoutCanvasSprite.getWidth();
        height = (int) scene.cutoutCanvasSprite.getHeight();
        // A copy, because doInBackground reads it off the calling thread and recycles it.
        hint = scene.maskEditor.hasMask() ? scene.maskEditor.getMask(true) : null;
    }

    @Override
    protected void onPreExecute() {
        getRenderContext().showSpinner(true, null);
    }

    @Override
    protected Object doInBackground(Object... params) {
        // s shrinks the longer side to SIZE and never enlarges: a 1024x768 canvas gives s = 0.25
        // and 256x192, while a 200x100 canvas keeps s = 1.
        float s = Math.min(1f, SIZE / (float) Math.max(width, height));
        int w = Math.max(1, Math.round(width * s)), h = Math.max(1, Math.round(height * s));
        Bitmap photo = decode(w, h);
        if (photo == null) {
            return null;
        }
        int[] px = new int[w * h];
        photo.getPixels(px, 0, w, 0, 0, w, h);
        photo.recycle();

        int left = 0, top = 0, right = w, bottom = h;
        if (hint != null) {
            int[] box = new int[4];
            ImageProcessing.getBoundRect(hint, box);
            hint.recycle();
            // The mask's box is in canvas pixels, so it is scaled by s, and each side gets a tenth
            // of its length plus 2 as margin: a box 400 wide at s = 0.25 gives mx = 10 + 2 = 12.
            int mx = (int) ((box[2] - box[0]) * s / 10) + 2, my = (int) ((box[3] - box[1]) * s / 10) + 2;
            left = Math.max(0, (int) (box[0] * s) - mx);
            top = Math.max(0, (int) (box[1] * s) - my);
            right = Math.min(w, (int) (box[2] * s) + mx);
            bottom = Math.min(h, (int) (box[3] * s) + my);
        }

        // The edges of the search area are background; their mean colour bounds the growth.
        boolean[] background = new boolean[w * h];
        ArrayDeque<Integer> queue = new ArrayDeque<Integer>();
        long r = 0, g = 0, b = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Pixels outside the area become background without being queued, so they stay out
                // of the garment and out of the mean.
                boolean inside = x >= left && x < right && y >= top && y < bottom;
                boolean edge = inside && (x == left || y == top || x == right - 1 || y == bottom - 1);
                if (!inside || edge) {
                    background[y * w + x] = true;
                }
                if (edge) {
                    int c = px[y * w + x];
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    queue.add(y * w + x);
                }
            }
        }
        // The area has no pixels, for example when the scaled box is empty, so the mask stays as
        // it is.
        if (queue.isEmpty()) {
            return null;
        }
        int mean = 0xff000000 | (int) (r / queue.size()) << 16 | (int) (g / queue.size()) << 8 | (int) (b / queue.size());
        int[] near = { -1, 1, -w, w };
        while (!queue.isEmpty()) {
            int p = queue.poll();
            for (int d : near) {
                int q = p + d;
                // Skips rows past the top or bottom, wrapping at the left or right column, and
                // pixels already taken; each pixel therefore enters the queue at most once.
                if (q < 0 || q >= px.length || (d == -1 && p % w == 0) || (d == 1 && q % w == 0) || background[q]) {
                    continue;
                }
                // The step test lets the fill follow gradual shading, while the spread test stops
                // it drifting slowly into garment colours.
                if (distance(px[q], px[p]) < STEP && distance(px[q], mean) < SPREAD) {
                    background[q] = true;
                    queue.add(q);
                }
            }
        }

        int count = 0;
        double sx = 0, sy = 0;
        for (int i = 0; i < px.length; i++) {
            // px is reused as the output, transparent for background and opaque white for the
            // garment, in the mask's format.
            px[i] = background[i] ? 0 : 0xffffffff;
            if (!background[i]) {
                count++;
                sx += i % w;
                sy += i / w;
            }
        }
        if (count == 0) {
            return null;
        }
        // The centroid in work pixels divided by s gives canvas pixels: 128 at s = 0.25 gives 512.
        centerX = (float) (sx / count / s);
        centerY = (float) (sy / count / s);
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(px, 0, w, 0, 0, w, h);
        return result;
    }

    private static int distance(int a, int b) {
        return Math.abs(((a >> 16) & 0xff) - ((b >> 16) & 0xff)) + Math.abs(((a >> 8) & 0xff) - ((b >> 8) & 0xff))
                + Math.abs((a & 0xff) - (b & 0xff));
    }

    /** The photo upright at w x h, or null. */
    private Bitmap decode(int w, int h) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        if (o.outWidth <= 0 || o.outHeight <= 0) {
            return null;
        }
        o.inJustDecodeBounds = false;
        o.inSampleSize = 1;
        // Doubles the sample size while one more halving still leaves the longer side at least
        // SIZE: 4000 px stops at 8, giving about 500 px, so the later scaling only shrinks.
        while (Math.max(o.outWidth, o.outHeight) / (o.inSampleSize * 2) >= SIZE) {
            o.inSampleSize *= 2;
        }
        Bitmap b = BitmapFactory.decodeFile(path, o);
        if (b == null) {
            return null;
        }
        // At 90 or 270 degrees the rotated width is the source height, so the scale factors use
        // the swapped sides.
        boolean turned = orientation % 180 != 0;
        Matrix m = new Matrix();
        m.postRotate(orientation);
        m.postScale((float) w / (turned ? b.getHeight() : b.getWidth()), (float) h / (turned ? b.getWidth() : b.getHeight()));
        Bitmap t = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
        // createBitmap may hand back the source itself, which must then stay alive.
        if (t != b) {
            b.recycle();
        }
        // Rounding in the matrix can leave a side a pixel off; this makes the bitmap exactly w x h
        // so that getPixels with stride w fits.
        if (t.getWidth() != w || t.getHeight() != h) {
            b = t;
            t = Bitmap.createScaledBitmap(b, w, h, true);
            b.recycle();
        }
        return t;
    }

    @Override
    protected void onPostExecute(Object result) {
        getRenderContext().showSpinner(false, null);
        if (result == null || scene.maskEditor == null) {
            return;
        }
        scene.maskEditor.setMask((Bitmap) result);
        ((Bitmap) result).recycle();
        scene.onUpdate();
        // The centre is in canvas pixels and is converted to view coordinates for the bounce.
        scene.bounceCanvas(scene.canvasView.toViewX(centerX), scene.canvasView.toViewY(centerY));
    }
}
