/*
 * Chooses an LRUCache size by image use type: 50 entries for MORE, 20 for MIDDLE, and 10 for any
 * other value, including null. Each call builds a new LRUCache, but the size only takes effect
 * when that type's shared map is first created.
 */
package com.miritor.wirelesscity.cache;

import android.content.Context;
import android.graphics.Bitmap;

public class LRUCacheHelper {
    public static Bitmap GetImage(Context context, LRUDBClient.ImageUseType type, String url) {
        Bitmap bitmap = null;
        if (type == LRUDBClient.ImageUseType.MORE) {
            LRUCache cache = new LRUCache(context, 50, LRUDBClient.ImageUseType.MORE);
            bitmap = cache.get(url);
        } else if (type == LRUDBClient.ImageUseType.MIDDLE) {
            LRUCache cache = new LRUCache(context, 20, LRUDBClient.ImageUseType.MIDDLE);
            bitmap = cache.get(url);
        } else {
            LRUCache cache = new LRUCache(context, 10, LRUDBClient.ImageUseType.LESS);
            bitmap = cache.get(url);
        }
        return bitmap;
    }
}
