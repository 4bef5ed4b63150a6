package com.jalterio.concacafapp.util;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

/**
 * Loads images from urls into ImageViews through Glide, decoded at most size x size, showing the
 * loading image (if set) meanwhile and when the url fails.
 */
public class ImageFetcher {

    private Context mContext;
    private int mImageSize;
    private int mLoadingImage;
    /**
     * Images fade in unless setImageFadeIn(false) is called.
     */
    private boolean mFadeInBitmap = true;

    public ImageFetcher(Context context, int imageSize) {
        mContext = context;
        mImageSize = imageSize;
    }

    /**
     * Glide keeps its caches itself, so there is nothing to attach.
     */
    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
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
        // override decodes every image at mImageSize by mImageSize pixels, whatever the size of
        // the view.
        DrawableRequestBuilder<String> request = Glide.with(mContext).load(url).override(mImageSize, mImageSize);
        // 0 means no placeholder; Android resource ids are never 0.
        if (mLoadingImage != 0) {
            request = request.placeholder(mLoadingImage);
        }
        if (mFadeInBitmap) {
            request = request.crossFade();
        } else {
            // With dontAnimate the loaded image replaces the placeholder at once.
            request = request.dontAnimate();
        }
        request.into(imageView);
    }

    /**
     * Glide pauses and resumes its requests with the host's lifecycle, so there is nothing to do.
     */
    public void setExitTasksEarly(boolean exitTasksEarly) {
    }

    /**
     * Glide writes its disk cache as images arrive, so there is nothing to flush.
     */
    public void flushCache() {
    }

    /**
     * Drops the memory taken by the loaded images (Glide's memory cache).
     */
    public void closeCache() {
        // Only the memory cache is cleared; Glide's disk cache stays. Glide requires this call on
        // the main thread.
        Glide.get(mContext).clearMemory();
    }
}
