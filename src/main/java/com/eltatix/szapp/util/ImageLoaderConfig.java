/*
 * Builds one universal-image-loader configuration and installs it in the shared ImageLoader, with
 * images cached both in memory and in an unlimited disk cache under the given folder. It is meant
 * to run once at startup, before any image is shown. ImageUtil.loadImage sets up a default
 * configuration instead if this has not run first.
 */
package com.eltatix.szapp.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 * Sets up universal-image-loader once for the app: memory and disk caching, the disk cache in
 * the folder given (the app's cache folder when that one cannot be made).
 */
public class ImageLoaderConfig {

    public static void initImageLoader(Context context, String cacheDir) {
        File cacheFolder = new File(cacheDir);
        // If the path is not already a directory and cannot be created, the disk cache falls back
        // to the cache folder that StorageUtils picks for the app.
        if (!cacheFolder.isDirectory() && !cacheFolder.mkdirs()) {
            cacheFolder = StorageUtils.getCacheDirectory(context);
        }
        // RGB_565 stores 2 bytes per pixel instead of 4, which halves bitmap memory but drops
        // alpha.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // With LIFO order, the most recently requested images load first, so rows just scrolled
        // into view come before rows already scrolled past; loader threads run at priority
        // NORM_PRIORITY - 2, which is 3.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCache(new UnlimitedDiskCache(cacheFolder))
                .defaultDisplayImageOptions(options)
                .build();
        ImageLoader.getInstance().init(config);
    }
}
