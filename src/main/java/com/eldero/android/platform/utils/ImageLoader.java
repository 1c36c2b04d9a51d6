/*
 * Wraps Universal-Image-Loader's singleton. init must run once before any display call; after
 * that, loads use memory and disk caching, and clearAllCache empties both stores. displayImage
 * builds its options on each call, so each view's current picture can act as the placeholder for
 * an empty url.
 */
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

    /**
     * Initialises Universal-Image-Loader (at the app's start, from AppConfig.init, once imageDir is
     * set), with the default configuration and the app's disk cache.
     */
    public static void init(Context context) {
        // The application context keeps the loader's configuration from holding an activity. The
        // default options apply only to loads that pass none; displayImage here always passes its
        // own.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build())
                .diskCache(new UnlimitedDiskCache(new File(AppConfig.imageDir))).build());
    }

    /**
     * Loads url into imageView and reports to listener. With an empty url (the data-saving mode)
     * the view keeps the picture it shows, and listener gets a null bitmap.
     */
    public static void displayImage(String url, ImageView imageView, ImageLoadingListener listener) {
        // The view's drawable is read here, when the load starts, so the picture the view showed
        // at the call is what stays for an empty url.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(imageView.getDrawable())
                .build();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView, options, listener);
    }

    /** Loads url into imageView. */
    public static void loadImage(String url, ImageView imageView) {
        // Same caching and empty-url behaviour as displayImage, with no listener.
        displayImage(url, imageView, null);
    }

    /** Empties the memory and disk caches. */
    public static void clearAllCache() {
        // Memory is cleared first, then disk. Both act on the one shared singleton, so every
        // screen's cached pictures are dropped.
        com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        loader.clearMemoryCache();
        loader.clearDiskCache();
    }
}
