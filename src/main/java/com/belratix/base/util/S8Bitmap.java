/*
 * Static bitmap cache whose clearing runs under the cache's own lock.
 */
package com.belratix.base.util;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class S8Bitmap {

    private static final Map<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();

    /** Recycles and drops the cached bitmaps. */
    public static void clearBitmapCache() {
        synchronized (bitmapCache) {
            for (Bitmap bitmap : bitmapCache.values()) {
                // A recycled bitmap can't be drawn any more, so anything still holding one from
                // the cache loses it.
                bitmap.recycle();
            }
            bitmapCache.clear();
        }
    }
}
