/*
 * Sets Glide's app-wide defaults: a 20 MiB memory cache, a 30 MiB bitmap pool and a 30 MiB
 * internal disk cache. Default request options trade colour depth for memory.
 */
package com.talnovex.clean.app

import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool
import android.content.Context
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory
import com.bumptech.glide.load.engine.cache.LruResourceCache
import com.bumptech.glide.GlideBuilder
import com.talnovex.clean.utils.MyLog as Logger
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions

class MyAppGlideModel : AppGlideModule() {

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        super.applyOptions(context, builder)

        Logger.log(TAG, "applyOptions")

        // Sizes are in bytes; 1024 * 1024 * 20L = 20,971,520.
        builder.setMemoryCache(LruResourceCache(1024 * 1024 * 20L))
        builder.setBitmapPool(LruBitmapPool(1024 * 1024 * 30L))
        // 30.toLong() keeps the product a Long; 1024 * 1024 * 30 = 31,457,280 bytes.
        builder.setDiskCache(InternalCacheDiskCacheFactory(context, 1024 * 1024 * 30.toLong()))

        // RGB_565 uses 2 bytes per pixel instead of 4. It is only preferred, so images with alpha
        // may still decode to ARGB_8888.
        builder.setDefaultRequestOptions(RequestOptions().format(com.bumptech.glide.load.DecodeFormat.PREFER_RGB_565).disallowHardwareConfig())
    }

    companion object {
        const val TAG = "MyAppGlideModel"
    }
}
