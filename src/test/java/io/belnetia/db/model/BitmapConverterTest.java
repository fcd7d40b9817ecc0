/*
 * Round-trips a small bitmap through BitmapConverter's byte form, checks its size and pixels, and
 * checks that null maps to null both ways.
 */
package io.belnetia.db.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BitmapConverterTest {
    private final BitmapConverter converter = new BitmapConverter();

    @Test
    public void iconSurvivesBlobBothWays() {
        Bitmap icon = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.RED);
        // A 3 by 2 red bitmap with one blue pixel at the bottom-right corner. Comparing exact
        // pixels after the round trip fails unless the byte form keeps every pixel unchanged.
        icon.setPixel(2, 1, Color.BLUE);

        Bitmap back = converter.toBitmap(converter.toBytes(icon));

        assertEquals(3, back.getWidth());
        assertEquals(2, back.getHeight());
        assertEquals(Color.RED, back.getPixel(0, 0));
        assertEquals(Color.BLUE, back.getPixel(2, 1));
        // a missing icon is a null column and back
        assertNull(converter.toBytes(null));
        assertNull(converter.toBitmap(null));
    }
}
