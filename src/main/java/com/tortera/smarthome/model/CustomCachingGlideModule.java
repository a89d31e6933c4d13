/*
 * Configures Glide's caches before Glide is built. The disk cache goes to the app's internal cache
 * directory with a fixed size. The in-memory resource cache and the bitmap pool are each set to
 * 1.2 times the size that Glide's MemorySizeCalculator suggests for this device.
 * registerComponents adds nothing, so Glide's default components stay in place.
 */
package com.tortera.smarthome.model;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.GlideModule;

/**
 * 管理glide内存和磁盘缓存的类
 *
 */
public class CustomCachingGlideModule implements GlideModule {
    @Override public void applyOptions(Context context, GlideBuilder builder) {
        // 100*1024*1024 is 104,857,600 bytes, which is 100 MiB.
        int cacheSizeBytes = 100*1024*1024;
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context,  cacheSizeBytes));
        MemorySizeCalculator calculator = new MemorySizeCalculator(context);
        int defaultMemoryCacheSize = calculator.getMemoryCacheSize();
        int defaultBitmapPoolSize = calculator.getBitmapPoolSize();

        // Example: a suggested 10,000,000-byte cache becomes 12,000,000, and the int cast drops
        // any fraction.
        int customMemoryCacheSize = (int) (1.2 * defaultMemoryCacheSize);
        int customBitmapPoolSize = (int) (1.2 * defaultBitmapPoolSize);

        builder.setMemoryCache( new LruResourceCache(customMemoryCacheSize) );
        builder.setBitmapPool( new LruBitmapPool(customBitmapPoolSize) );

    }
    @Override public void registerComponents(Context context, Glide glide) {
        // nothing to do here
    }
}
