/*
 * Keeps one decoded Bitmap per drawable id in a process-wide instance tied to the application
 * context. loadBitmap decodes a drawable on its first request and reuses it after that. A flipped
 * request builds a new mirrored copy each time and leaves the cached bitmap as it was decoded.
 */
package com.fenlenia.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.SparseArray;
import android.widget.ImageView;

/** Decodes each drawable once and keeps it in memory for the image views that show it. */
public class BitmapCache {
    private static BitmapCache sharedBitmapCache;

    private final Context context;
    private final SparseArray<Bitmap> bitmaps = new SparseArray<Bitmap>();

    private BitmapCache(Context context) {
        this.context = context;
    }

    public static BitmapCache getSharedBitmapCache(Context context) {
        Context appContext = context.getApplicationContext();
        // A call with a different application context replaces the cache with a new, empty one.
        if (sharedBitmapCache == null || sharedBitmapCache.context != appContext) {
            sharedBitmapCache = new BitmapCache(appContext);
        }
        return sharedBitmapCache;
    }

    /** Shows the drawable in the view, mirrored left to right when flipped. */
    public void loadBitmap(int drawableId, ImageView view, boolean flipped) {
        Bitmap bitmap = bitmaps.get(drawableId);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);
            bitmaps.put(drawableId, bitmap);
        }
        if (flipped) {
            Matrix mirror = new Matrix();
            // A scale of -1 on x mirrors left to right, and createBitmap returns a new bitmap, so
            // the cached original keeps its orientation.
            mirror.preScale(-1, 1);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mirror, false);
        }
        view.setImageBitmap(bitmap);
    }
}
