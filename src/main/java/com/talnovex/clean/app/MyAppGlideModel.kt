package com.talnovex.clean.app

import a2.k_2
import android.content.Context
import b2.f_2
import com.bumptech.glide.GlideBuilder
import com.talnovex.clean.utils.MyLog as Logger
import n2.a_2

class MyAppGlideModel : a_2() {

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        super.applyOptions(context, builder)

        Logger.log(TAG, "applyOptions")

        // Memory cache of 20 MiB, 20971520 bytes.
        builder.f(b2.g_2(1024 * 1024 * 20))
        // Bitmap pool of 30 MiB, 31457280 bytes.
        builder.b(k_2(1024 * 1024 * 30))
        // Disk cache of 30 MiB, passed as a Long.
        builder.e(f_2(context, 1024 * 1024 * 30.toLong()))

        // RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888, halving decoded bitmap memory.
        builder.d(p2.f_2().r(com.bumptech.glide.load.DecodeFormat.PREFER_RGB_565).i())
    }

    companion object {
        const val TAG = "MyAppGlideModel"
    }
}
