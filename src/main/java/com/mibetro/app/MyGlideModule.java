/*
 * Configures Glide through its module hook: images are cached on disk in a "glide" folder inside
 * the app's internal cache, capped at 50 MB. No extra components are registered.
 */
package com.mibetro.app;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.GlideModule;

public class MyGlideModule implements GlideModule {
  @Override
  public void applyOptions(Context context, GlideBuilder builder) {
    // 50 * 1024 * 1024 = 52,428,800 bytes is the size limit for this disk cache.
    builder.setDiskCache(new InternalCacheDiskCacheFactory(context, "glide", 50 * 1024 * 1024));
  }

  @Override
  public void registerComponents(Context context, Glide glide) {
  }
}
