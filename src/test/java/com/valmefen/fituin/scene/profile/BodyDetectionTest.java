package com.valmefen.fituin.scene.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.valmefen.imageprocessing.BodyDetection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The face box and the body points are found on a drawn figure: head, torso, two legs.
 */
@RunWith(RobolectricTestRunner.class)
public class BodyDetectionTest {
    /** The figure's box in the drawn photo. */
    static final Rect FIGURE = new Rect(116, 64, 204, 580);

    /**
     * A dark figure standing on a white 320x640 photo, set pixel by pixel: it fits the 640 square
     * the scan works in, so no scaling redraws it.
     */
    static Bitmap drawFigure() {
        int w = 320, h = 640;
        int[] px = new int[w * h];
        Arrays.fill(px, Color.WHITE);
        int c = Color.rgb(40, 60, 120);
        fill(px, w, new Rect(124, 64, 196, 136), true, c);
        fill(px, w, new Rect(116, 136, 204, 360), false, c);
        fill(px, w, new Rect(120, 360, 156, 580), false, c);
        fill(px, w, new Rect(164, 360, 200, 580), false, c);
        Bitmap photo = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        photo.setPixels(px, 0, w, 0, 0, w, h);
        return photo;
    }

    /** Fills the box, or the ellipse within it, in pixels w wide. */
    private static void fill(int[] px, int w, Rect box, boolean oval, int color) {
        for (int y = box.top; y < box.bottom; y++) {
            for (int x = box.left; x < box.right; x++) {
                float dx = (x + 0.5f - box.exactCenterX()) * 2 / box.width();
                float dy = (y + 0.5f - box.exactCenterY()) * 2 / box.height();
                if (!oval || dx * dx + dy * dy <= 1) {
                    px[y * w + x] = color;
                }
            }
        }
    }

    @Test
    public void findsTheFaceAndTheBodyOfAFigure() {
        Bitmap photo = drawFigure();
        int[] face = BodyDetection.faceDetect(photo);
        assertTrue("a face is found", face[0] != 0);
        // The head is the top eighth of the figure, narrower than the torso, around its middle.
        assertEquals(64, face[2], 1);
        assertEquals(64 + 516 / 8, face[4], 1);
        assertTrue(face[1] > 116 && face[1] < 160);
        assertTrue(face[3] > 160 && face[3] < 203);

        int[] body = BodyDetection.bodyDetect(photo, face[1], face[2], face[3], face[4]);
        for (int i = 0; i < 6; i++) {
            assertEquals("point " + i + " found", 100, body[i * 3]);
        }
        // Shoulders and hips on the torso's rows, from its left to its right side.
        for (int pair = 0; pair < 2; pair++) {
            int y = body[pair * 6 + 2];
            assertTrue("pair " + pair + " on the torso: " + y, y > 136 && y < 360);
            assertEquals(y, body[pair * 6 + 5]);
            assertEquals(116, body[pair * 6 + 1]);
            assertEquals(203, body[pair * 6 + 4]);
        }
        assertTrue("shoulders above hips", body[2] < body[8]);
        // Feet at the bottom of the legs, from the left leg's left side to the right leg's right.
        assertTrue(body[14] > 540 && body[14] < 580);
        assertEquals(120, body[13]);
        assertEquals(199, body[16]);
    }

    @Test
    public void aPlainPhotoHasNoFigure() {
        Bitmap photo = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.LTGRAY);
        assertEquals(0, BodyDetection.faceDetect(photo)[0]);
        int[] body = BodyDetection.bodyDetect(photo, 0, 0, 0, 0);
        for (int i = 0; i < 6; i++) {
            assertEquals(0, body[i * 3]);
        }
    }
}
