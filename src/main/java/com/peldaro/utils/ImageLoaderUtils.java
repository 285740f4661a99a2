/*
 * Builds the Universal Image Loader configuration and installs it as the library's global
 * instance, so initImageLoader must run before any image is displayed through ImageLoader. The
 * per-image options come from getDefaultDisplayImageOptions. That method builds them on first use
 * and keeps them in a static field, which later calls return.
 */
package com.peldaro.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.peldaro.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.L;

/**
 * Provides an init function to all Universal Image Loader lib.
 */
public class ImageLoaderUtils {

    /** Maximum disk cache size for images (60 Mb) */
    public static final int CACHE_MAX_SIZE = 6 * 10 * 1024 * 1024;

    private static DisplayImageOptions defaultImageOptions = null;

    /**
     * Initialize the default Image loader.
     * @param context Application context
     */
    public static void initImageLoader(final Context context) {
        final DisplayImageOptions displayImageOptions = getDefaultDisplayImageOptions();
        // Get the number of available processors
        final int nbProcessors = Runtime.getRuntime().availableProcessors();

        // The thread pool holds one thread more than the processor count; for example, 4 cores
        // give 5 loading threads. The memory cache takes 13 percent of the app's available memory,
        // and the disk cache is capped at 62,914,560 bytes.
        final ImageLoaderConfiguration.Builder imgLoaderBuild = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(displayImageOptions)
                .memoryCacheSizePercentage(13)
                .threadPoolSize(nbProcessors+1)
                .threadPriority(Thread.NORM_PRIORITY)
                .diskCacheSize(CACHE_MAX_SIZE);
        // Turns off the library's own log output.
        L.writeLogs(false);

        final ImageLoaderConfiguration config = imgLoaderBuild.build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * @return default image options
     */
    private static DisplayImageOptions getDefaultDisplayImageOptions() {
        if (defaultImageOptions == null) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inDither = true;

            // RGB_565 stores 2 bytes per pixel instead of 4, halving the memory each bitmap needs,
            // and the dithering set above softens the colour banding this causes.
            defaultImageOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .showImageOnLoading(R.drawable.holder)
                    .decodingOptions(opt)
                    .build();
        }
        return defaultImageOptions;
    }
}
