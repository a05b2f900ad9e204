/*
 * Holds shared Universal Image Loader display options and thin wrappers around the library's
 * ImageLoader singleton. Every preset starts from builder, which turns on memory and disk caching.
 * Most presets add withDefault, so an empty URL or a failed load shows a fixed drawable. getCache
 * and displayImage assume ImageLoader has already been initialised, which the library requires
 * before use.
 */
package com.fentelin.base.util;

import android.widget.ImageView;

import com.fentelin.organ.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.File;

/**
 * 图片加载的显示选项和入口（Universal Image Loader）。
 */
public class ImageLoaderManager {
    public static DisplayImageOptions DEFAULT_DISPLAYER = withDefault(R.drawable.image_placeholder).build();
    /**
     * This preset has no fallback drawable, and considerExifParams makes EXIF orientation count,
     * so rotated photos display upright.
     */
    public static DisplayImageOptions BIG_IMAGE_DISPLAYER = builder().considerExifParams(true).build();
    public static DisplayImageOptions DEFAULT_USER_IMAGE_DISPLAYER = withDefault(R.mipmap.tx).build();
    public static DisplayImageOptions DEFAULT_IMAGE_DISPLAYER_200 = withDefault(R.drawable.image_placeholder).build();
    public static DisplayImageOptions DEFAULT_IMAGE_DISPLAYER_500 = withDefault(R.drawable.image_placeholder).build();
    /**
     * resetViewBeforeLoading clears the previous image before the new load, so a reused view does
     * not briefly show old content.
     */
    public static DisplayImageOptions DEFAULT_IMAGE_GRAY_LOADING_DISPLAYER = withDefault(R.drawable.image_placeholder_gray).resetViewBeforeLoading(true).build();
    private static ImageLoaderManager instance;

    public static ImageLoaderManager getInstance() {
        if (instance == null) {
            instance = new ImageLoaderManager();
        }
        return instance;
    }

    /**
     * failRes covers both empty and failed loads, and loadingRes shows only while the load is in
     * progress.
     */
    public static DisplayImageOptions createImgOptions(int loadingRes, int failRes) {
        return withDefault(failRes).showImageOnLoading(loadingRes).build();
    }

    private static DisplayImageOptions.Builder builder() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true);
    }

    // 地址为空或加载失败时显示的默认图
    private static DisplayImageOptions.Builder withDefault(int defaultRes) {
        // The same drawable serves for an empty URI and for a failure, so the two cases look the
        // same.
        return builder().showImageForEmptyUri(defaultRes).showImageOnFail(defaultRes);
    }

    // 已缓存到磁盘的图片文件，没有时为 null
    public File getCache(String url) {
        // A file is returned only if it exists on disk at the moment of the call; otherwise the
        // result is null.
        File file = ImageLoader.getInstance().getDiskCache().get(url);
        return file != null && file.exists() ? file : null;
    }

    public void displayImage(String url, ImageView view, DisplayImageOptions options,
            ImageLoadingListener listener, ImageLoadingProgressListener progressListener) {
        ImageLoader.getInstance().displayImage(url, view, options, listener, progressListener);
    }
}
