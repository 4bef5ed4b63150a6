package com.jalterio.concacafapp.util;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

/**
 * Loads images from urls into ImageViews through Glide, decoded at most size x size, showing the
 * loading image (if set) meanwhile and when the url fails or is empty.
 */
public class ImageFetcher {

    private Context mContext;
    private int mImageSize;
    private int mLoadingImage;
    private boolean mFadeInBitmap = true;
    private boolean mExitTasksEarly = false;
    private ImageCache mImageCache;

    public ImageFetcher(Context context, int imageSize) {
        mContext = context;
        mImageSize = imageSize;
    }

    /**
     * Attaches the cache settings. Glide keeps its caches itself, so the fragment manager is not
     * needed to retain anything.
     */
    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
        mImageCache = new ImageCache(cacheParams);
    }

    /**
     * Whether a loaded image fades in (true) or appears at once (false).
     */
    public void setImageFadeIn(boolean fadeIn) {
        mFadeInBitmap = fadeIn;
    }

    /**
     * The drawable shown while an image loads; 0 for none.
     */
    public void setLoadingImage(int resId) {
        mLoadingImage = resId;
    }

    public void loadImage(String url, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        if (url == null || url.trim().equals("")) {
            // Cancels any load still aimed at a recycled view before showing the loading image.
            Glide.clear(imageView);
            if (mLoadingImage != 0) {
                imageView.setImageResource(mLoadingImage);
            } else {
                imageView.setImageDrawable(null);
            }
            return;
        }

        DrawableRequestBuilder<String> request = Glide.with(mContext)
                .load(url.trim())
                .override(mImageSize, mImageSize);
        if (mLoadingImage != 0) {
            request = request.placeholder(mLoadingImage).error(mLoadingImage);
        }
        if (mFadeInBitmap) {
            request = request.crossFade();
        } else {
            request = request.dontAnimate();
        }
        request.into(imageView);
    }

    /**
     * Set while the host is paused. Glide pauses and resumes its requests with the host's
     * lifecycle, so the flag is only kept.
     */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        mExitTasksEarly = exitTasksEarly;
    }

    /**
     * Glide writes its disk cache as images arrive, so there is nothing to flush.
     */
    public void flushCache() {
    }

    /**
     * Drops the memory taken by this fetcher's images (Glide's memory cache).
     */
    public void closeCache() {
        if (mImageCache != null) {
            mImageCache.clearCache();
        }
        Glide.get(mContext).clearMemory();
    }
}
