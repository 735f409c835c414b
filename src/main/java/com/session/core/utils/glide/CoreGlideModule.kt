package com.session.core.utils.glide

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.GlideModule
import com.session.core.api.RequestSettingsHelper
import com.session.core.api.RequestUtil
import java.io.InputStream

/**
 * Glide's components for the app: URLs through the app's OkHttp client, and the resource decoder
 * behind ResourceResult. Glide finds it in the manifest (meta-data with the value "GlideModule").
 */
@Suppress("DEPRECATION")
class CoreGlideModule : GlideModule {
    override fun applyOptions(context: Context, builder: GlideBuilder) {}

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        RequestSettingsHelper.glide = glide
        registry.replace(GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory(RequestUtil.client))
        registry.append(InputStream::class.java, ResourceResult::class.java, ResourceResultDecoder())
    }
}
