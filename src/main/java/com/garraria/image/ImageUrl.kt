/*
 * Rewrites matching content urls into resizing CDN urls that carry width, optional height and fit,
 * quality and a webp format; other urls come back unchanged apart from ImageLoader.replaceUrl.
 */
package com.garraria.image

fun String.createImageUrl(settings: ImageQualitySettings = ImageQualitySettings.TWO_TILES_4x3_PRESET) =
    createImageUrl(settings.width, settings.height, settings.isCrop)

fun String.createImageUrl(width: Int, height: Int?, crop: Boolean): String {
    // When scaling is switched off, the original string is returned without even the replaceUrl
    // step.
    if (!supportImageScaling) return this

    var url = ImageLoader.replaceUrl(this)

    // Skipping urls that already contain "cdn-cgi/image" keeps a url from being wrapped twice;
    // SVGs are left alone.
    if (
        !url.contains("cdn-cgi/image")
        && url.contains("content.example")
        && !url.contains(".svg")
    ) {
        // With a height, crop picks "cover", else "pad"; without a height no fit parameter is
        // written.
        val fit = if (height != null) {
            if (crop) "cover" else "pad"
        } else null

        // E.g. width 430, no height gives
        // ".../cdn-cgi/image/width=430,quality=75,onerror=redirect,format=webp/" followed by the
        // url.
        url = "https://api.content-cdn.example/cdn-cgi/image/" +
                "${fit?.let { "fit=$it," } ?: ""}" +
                "width=$width${height?.let { ",height=$it" } ?: ""}" +
                ",quality=75,onerror=redirect,format=webp/" +
                url
    }

    return url
}

/**
 * Plain-function forms of the two above, for callers that pass the url as the first argument.
 */
@JvmName("createImageUrlOf")
fun createImageUrl(url: String, settings: ImageQualitySettings = ImageQualitySettings.TWO_TILES_4x3_PRESET) =
    url.createImageUrl(settings)

/**
 * Shares its JVM name with the other plain form; their different parameter lists keep the
 * signatures apart.
 */
@JvmName("createImageUrlOf")
fun createImageUrl(url: String, width: Int, height: Int?, crop: Boolean): String =
    url.createImageUrl(width, height, crop)

private var supportImageScaling: Boolean = true
