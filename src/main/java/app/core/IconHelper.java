package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.SparseArray;
import android.widget.ImageView;

import ccc71.nm.R;

import java.io.ByteArrayOutputStream;

public abstract class IconHelper {
    /**
     * Clear the bitmaps cache.
     *
     * @param context The context
     */
    public static void clearCache(final Context context) {
        // Remove from DB
        PackageIconCache icon_cache = new PackageIconCache(context);
        try {
            String sql = "name GLOB '" + "hue*" + "'";
            icon_cache.getDB().delete("bitmaps", sql, null);
            icon_cache.flushPending();
        }
        catch (Exception e) {
            Log.e("app.ui.utils", "Failed to delete hue drawables", e);
        }
        icon_cache.close();

        // Remove from Cache
        cache.clear();
    }

    public static void reset(final Context context) { clearCache(context); }

    public static void update(final Context context) { clearCache(context); }

    // Drawables per res ID cache
    public static final SparseArray<BitmapDrawable> cache = new SparseArray<>();

    /**
     * Get a hued drawable. This function is synchronous. If the color is the default usage color,
     * the result is cached in memory and in the database.
     *
     * @param ctx     The context to use
     * @param resID   The res ID to tint
     * @param hueRGB  The base color to mix, 0 for the default usage color
     * @return the tinted Drawable
     */
    public static BitmapDrawable getHueDrawable(final Context ctx, final int resID, final int hueRGB) {
        // Use the theme highlight color as default
        final int defaultColor = AppHelper.getUsageColor();
        int color = defaultColor;

        // Override with provided color
        if (hueRGB != 0) {
            color = hueRGB;
        }

        // Only the default color is cached, check memory and DB first
        if (color == defaultColor) {
            BitmapDrawable bitmap = cache.get(resID);
            if (bitmap != null) return bitmap;

            // Maybe it is in the DB already
            PackageIconCache icon_cache = new PackageIconCache(ctx);
            bitmap = icon_cache.loadIcon("hue." + resID);
            icon_cache.close();

            // DB hit, we can stop here
            if (bitmap != null) return bitmap;
        }

        // Not cached, tint now
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);

        BitmapDrawable retval = tintDrawable(ctx, DrawableUtils.getDrawableSafe(ctx, resID), color);

        // Save in DB if default color
        if (color == defaultColor) {
            // put in persistent cache
            PackageIconCache icon_cache = new PackageIconCache(ctx);
            String key = StringHelper.concat("hue.", resID);
            int width = retval.getIntrinsicWidth();
            int height = retval.getIntrinsicHeight();
            try {
                Bitmap bitmap = retval.getBitmap();
                if (bitmap != null) {
                    Bitmap scaled = BitmapHelper.resize(bitmap, width, height);
                    if (scaled != null) {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        scaled.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        byte[] data = stream.toByteArray();
                        ContentValues values = new ContentValues();
                        values.put("name", key);
                        values.put("icon", data);
                        icon_cache.getDB().replace("bitmaps", null, values);
                        if (scaled != bitmap) {
                            scaled.recycle();
                        }
                    }
                }
            }
            catch (Exception e) {
                Log.e("app.ui.utils", "Failed to set icon to DB for " + key, e);
            }
            icon_cache.close();

            // put in volatile cache
            cache.put(resID, retval);
        }
        return retval;
    }

    /**
     * Public method for tinting drawables.
     *
     * @param ctx      The context to use for tinting
     * @param drawable The source drawable
     * @param hueRGB   The color to apply
     * @return The tinted output drawable
     */
    public static BitmapDrawable tintDrawable(Context ctx, Drawable drawable, int hueRGB) {
        float[] hsv = new float[3];
        Color.colorToHSV(hueRGB, hsv);

        BitmapDrawable result;
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            // hsv[1] is saturation, if the hue color is grey, monochrome mode
            if (hsv[1] == 0) {
                // grey color, desaturate the drawable
                bitmapDrawable.setColorFilter(0xffffffff, PorterDuff.Mode.MULTIPLY);
                Bitmap tgt = Bitmap.createBitmap(
                        bitmapDrawable.getIntrinsicWidth(),
                        bitmapDrawable.getIntrinsicHeight(),
                        Bitmap.Config.ARGB_8888
                );
                Canvas cv = new Canvas(tgt);
                Paint pnt = new Paint();
                ColorMatrix cm = new ColorMatrix();
                cm.setSaturation(0);
                pnt.setColorFilter(new ColorMatrixColorFilter(cm));
                cv.drawBitmap(bitmapDrawable.getBitmap(), 0, 0, pnt);
                result = new BitmapDrawable(ctx.getResources(), tgt);
            }
            else {
                // make it mutable
                Bitmap src = bitmapDrawable.getBitmap();
                Bitmap tgt = Bitmap.createBitmap(
                        bitmapDrawable.getIntrinsicWidth(),
                        bitmapDrawable.getIntrinsicHeight(),
                        Bitmap.Config.ARGB_8888
                );
                Canvas cv = new Canvas(tgt);
                cv.drawBitmap(src, 0, 0, new Paint());
                result = new BitmapDrawable(ctx.getResources(), recolorBitmap(tgt, hsv[0], hsv[1]));
            }
        }
        else {
            // Convert to bitmap
            Bitmap src = Bitmap.createBitmap(
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888
            );
            Canvas cv = new Canvas(src);
            drawable.setBounds(0, 0, src.getWidth(), src.getHeight());
            drawable.draw(cv);

            BitmapDrawable converted = new BitmapDrawable(ctx.getResources(), src);
            if (hsv[1] == 0) {
                // grey color, handled by the bitmap path
                return tintDrawable(ctx, converted, hueRGB);
            }
            else {
                Bitmap b = converted.getBitmap();
                result = new BitmapDrawable(ctx.getResources(), recolorBitmap(b, hsv[0], hsv[1]));
            }
        }

        return result;
    }

    /**
     * Apply an hue to an ImageView. The drawable is loaded in a background task to avoid blocking the UI.
     *
     * @param size     The value passed to the loader task, nothing is done if 0
     * @param hueRGB   The color to mix
     * @param ctx      The context to use
     * @param view     The destination view to tint
     */
    public static void applyHueToView(final int size, final int hueRGB, final Context ctx, final ImageView view) {
        if (size == 0) return;

        // Do not rebuild the task if it is already set up for the same values
        Object[] hueTag = (Object[])view.getTag(R.id.tag_hue);
        if (hueTag != null) {
            BackgroundTask4 task = (BackgroundTask4)hueTag[0];
            int oldSize = (Integer)hueTag[1];
            int oldHue = (Integer)hueTag[2];
            if (oldSize == size && oldHue == hueRGB) return;
            if (task != null) task.cancel(false);
        }

        // Spin up a background task
        BackgroundTask4 hueTask = new HueImageLoadTask(size, hueRGB, ctx, view).executeUI();
        hueTag = new Object[3];
        hueTag[0] = hueTask;
        hueTag[1] = size;
        hueTag[2] = hueRGB;
        view.setTag(R.id.tag_hue, hueTag);
    }

    public static void applyIconResource(int resId, int hueRGB, Context ctx, ImageView view) { applyHueToView(resId, hueRGB, ctx, view); }

    public static void applyIconDrawable(int resId, int hueRGB, Context ctx, ImageView view) { applyHueToView(resId, hueRGB, ctx, view); }

    public static Bitmap recolorBitmap(final Bitmap src, final float hue, final float saturate) {
        final int width = src.getWidth();
        final int height = src.getHeight();
        final int[] res = new int[width * height];
        final float[] hsv = new float[3];

        src.getPixels(res, 0, width, 0, 0, width, height);

        int alpha;
        for (int k = 0; k < res.length; k++) {
            alpha = res[k] >> 24;
            // only recolor non-transparent pixels
            if (alpha != 0) {
                Color.colorToHSV(res[k], hsv);
                hsv[0] = hue;
                hsv[1] *= saturate;
                res[k] = Color.HSVToColor(alpha, hsv);
            }
        }

        return Bitmap.createBitmap(res, width, height, Bitmap.Config.ARGB_8888);
    }
}
