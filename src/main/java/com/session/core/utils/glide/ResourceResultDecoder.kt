package com.session.core.utils.glide

import android.graphics.BitmapFactory
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.SimpleResource
import com.caverock.androidsvg.SVG
import com.session.core.utils.ResourceHelper
import java.io.InputStream

/**
 * Decodes a downloaded resource: SVG text is drawn at ResourceHelper.scaleOption, any other data is
 * decoded as a bitmap; either is tinted with ResourceHelper.colorOption when it is set.
 */
class ResourceResultDecoder : ResourceDecoder<InputStream, ResourceResult> {
    override fun handles(source: InputStream, options: Options) = true

    override fun decode(source: InputStream, width: Int, height: Int, options: Options): Resource<ResourceResult>? {
        val bytes = source.readBytes()
        val scale = options.get(ResourceHelper.scaleOption) ?: 1.0
        val color = options.get(ResourceHelper.colorOption)
        val head = String(bytes, 0, minOf(bytes.size, 512)).trimStart()
        val bitmap = if (head.startsWith("<")) {
            ResourceHelper.bitmapFromSvgString(SVG.getFromString(String(bytes)), scale, color)
        } else {
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.let { ResourceHelper.bitmapWithColor(it, color) }
        } ?: return null
        return SimpleResource(ResourceResult(bitmap))
    }
}
