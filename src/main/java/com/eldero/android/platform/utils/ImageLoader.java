package com.eldero.android.platform.utils;

import android.content.Context;
import android.widget.ImageView;

import com.eldero.android.platform.config.AppConfig;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

/**
 * Picture loading over Universal-Image-Loader, cached in memory and on disk in
 * AppConfig.imageDir (so the left menu's cache size counts it and clearing removes it).
 */
public class ImageLoader {

    /** Initialises Universal-Image-Loader once, with the default configuration and the app's disk cache. */
    public static synchronized void init(Context context) {
        com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        if (loader.isInited()) {
            return;
        }
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build());
        if (AppConfig.imageDir != null) {
            builder.diskCache(new UnlimitedDiskCache(new File(AppConfig.imageDir)));
        }
        loader.init(builder.build());
    }

    /**
     * Loads url into imageView and reports to listener. With an empty url (the data-saving mode)
     * the view keeps the picture it shows, and listener gets a null bitmap.
     */
    public static void displayImage(String url, ImageView imageView, ImageLoadingListener listener) {
        init(imageView.getContext());
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(imageView.getDrawable())
                .build();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView, options, listener);
    }

    /** Loads url into imageView. */
    public static void loadImage(String url, ImageView imageView) {
        displayImage(url, imageView, null);
    }

    /** Empties the memory and disk caches (nothing to do before the first picture). */
    public static void clearAllCache() {
        com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        if (loader.isInited()) {
            loader.clearMemoryCache();
            loader.clearDiskCache();
        }
    }
}
