package com.valmefen.fituin.scene.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.valmefen.imageprocessing.BodyDetection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The face box and the body points are found on a drawn figure: head, torso, two legs.
 */
@RunWith(RobolectricTestRunner.class)
public class BodyDetectionTest {
    /** The figure's box in the drawn photo. */
    static final Rect FIGURE = new Rect(130, 70, 230, 650);

    /** A dark figure standing on a white 360x720 photo. */
    static Bitmap drawFigure() {
        Bitmap photo = Bitmap.createBitmap(360, 720, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.rgb(40, 60, 120));
        canvas.drawCircle(180, 110, 40, paint);
        canvas.drawRect(130, 150, 230, 400, paint);
        canvas.drawRect(135, 400, 175, 650, paint);
        canvas.drawRect(185, 400, 225, 650, paint);
        return photo;
    }

    @Test
    public void findsTheFaceAndTheBodyOfAFigure() {
        Bitmap photo = drawFigure();
        int[] face = BodyDetection.faceDetect(photo);
        assertTrue("a face is found", face[0] != 0);
        // The head is the top eighth of the figure, as wide as the figure is there.
        assertEquals(70, face[2], 1);
        assertEquals(70 + 580 / 8, face[4], 1);
        assertTrue(face[1] >= 138 && face[1] < 180);
        assertTrue(face[3] > 180 && face[3] <= 222);

        int[] body = BodyDetection.bodyDetect(photo, face[1], face[2], face[3], face[4]);
        for (int i = 0; i < 6; i++) {
            assertEquals("point " + i + " found", 100, body[i * 3]);
        }
        // Shoulders and hips on the torso's rows, from its left to its right side.
        for (int pair = 0; pair < 2; pair++) {
            int y = body[pair * 6 + 2];
            assertTrue("pair " + pair + " on the torso: " + y, y > 150 && y < 400);
            assertEquals(y, body[pair * 6 + 5]);
            assertEquals(130, body[pair * 6 + 1], 1);
            assertEquals(229, body[pair * 6 + 4], 1);
        }
        assertTrue("shoulders above hips", body[2] < body[8]);
        // Feet at the bottom of the legs, from the left leg's left side to the right leg's right.
        assertTrue(body[14] > 600 && body[14] <= 650);
        assertEquals(135, body[13], 1);
        assertEquals(224, body[16], 1);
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
