/*
 * Checks BitmapDecoder under Robolectric, whose bitmap shadow records how a bitmap was made as a
 * description string. One test decodes a rotated photo and compares the size and that recorded
 * transform. The other shows that a 10x10 bitmap with rotation 0 and a 100x100 limit comes back as
 * the same object.
 */
package com.valmefen.fituin.scene.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BitmapDecoderTest {

    @Test
    public void decodedPhotoFillsTheRequestedAreaRotated() throws Exception {
        // The landscape 400x200 source turns into a portrait 200x400 once rotated by 90.
        Bitmap src = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.RED);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            src.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The arguments are rotation 90 and a target area of 100x150.
        Bitmap bm = BitmapDecoder.decodeScaled(RuntimeEnvironment.getApplication(), file.getPath(), 90, 100, 150);
        assertEquals(100, bm.getWidth());
        assertEquals(150, bm.getHeight());
        // Upright 200x400 into 100x150 decodes at sample size 2; the 200x100 result is turned
        // about its center at scale 1 and centered. LEGACY graphics records the draw, not pixels.
        String drawn = shadowOf(bm).getDescription();
        // endsWith is used because the description starts with how the file was decoded.
        assertTrue(drawn, drawn.endsWith("inSampleSize=2 transformed by Matrix[pre=[], set={}, post=[translate"
                + " -100.0 -50.0, rotate 90.0, scale 1.0 1.0, translate 50.0 75.0]]"));
    }

    @Test
    public void smallUnrotatedBitmapIsKept() {
        Bitmap src = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // assertSame checks identity, not equal pixels.
        assertSame(src, BitmapDecoder.transformBitmap(src, 0, 100, 100));
    }
}
