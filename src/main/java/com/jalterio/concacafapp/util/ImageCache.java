package com.jalterio.concacafapp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The image cache settings of an ImageFetcher: a memory budget (a share of the app's memory) and
 * a cache directory name. Glide keeps the actual memory and disk caches; this class holds the
 * sized LruCache that stands for the fetcher's share and clears it with Glide's memory.
 */
public class ImageCache {

    private ImageCacheParams mCacheParams;
    private LruCache<String, Bitmap> mMemoryCache;

    /**
     * Settings for an ImageCache: the cache directory name and the share of the app's memory the
     * memory cache may use (by default 10%).
     */
    public static class ImageCacheParams {
        public String diskCacheDir;
        public int memCacheSize = Math.round(0.1f * Runtime.getRuntime().maxMemory() / 1024);

        public ImageCacheParams(Context context, String diskCacheDirectoryName) {
            diskCacheDir = diskCacheDirectoryName;
        }

        /**
         * Sets the memory cache size to a share of the app's maximum memory, in kilobytes.
         *
         * @param percent between 0.01 and 0.8 (inclusive)
         */
        public void setMemCacheSizePercent(float percent) {
            if (percent < 0.01f || percent > 0.8f) {
                throw new IllegalArgumentException("setMemCacheSizePercent - percent must be "
                        + "between 0.01 and 0.8 (inclusive)");
            }
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }

    public ImageCache(ImageCacheParams cacheParams) {
        mCacheParams = cacheParams;
        mMemoryCache = new LruCache<String, Bitmap>(Math.max(1, cacheParams.memCacheSize)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Sized in kilobytes, like the budget.
                int kiloBytes = bitmap.getByteCount() / 1024;
                return kiloBytes == 0 ? 1 : kiloBytes;
            }
        };
    }

    public void clearCache() {
        mMemoryCache.evictAll();
    }
}
