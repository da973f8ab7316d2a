package app.core;

import android.graphics.Bitmap;

public final class BitmapHelper {

    // Scales the bitmap to width x height; a bitmap already of that size is returned as is
    public static Bitmap resize(Bitmap bitmap, int width, int height) {
        if (width <= 0 || height <= 0) return null;
        if (bitmap.getWidth() == width && bitmap.getHeight() == height) return bitmap;
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
