/*
 * Converts between Bitmap and byte arrays for storage, and returns null for null input both ways.
 */
package io.belnetia.db.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class BitmapConverter {

    public Bitmap toBitmap(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        // BitmapFactory returns null when the bytes do not decode to an image.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public byte[] toBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
