package com.jalterio.concacafapp.util;

import android.content.Context;

/**
 * The image cache settings of an ImageFetcher. Glide keeps the actual memory and disk caches.
 */
public class ImageCache {

    /**
     * Settings for an ImageCache: the cache directory name and the share of the app's memory the
     * memory cache may use, in kilobytes.
     */
    public static class ImageCacheParams {
        public String diskCacheDir;
        /**
         * In kilobytes; 0 until setMemCacheSizePercent is called.
         */
        public int memCacheSize;

        public ImageCacheParams(Context context, String diskCacheDirectoryName) {
            diskCacheDir = diskCacheDirectoryName;
        }

        public void setMemCacheSizePercent(float percent) {
            // percent is a fraction, not 0 to 100: 0.25 of a 64 MB heap gives 0.25 * 67108864 /
            // 1024 = 16384 KB.
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }
}
