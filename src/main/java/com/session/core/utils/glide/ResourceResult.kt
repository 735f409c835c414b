package com.session.core.utils.glide

import android.graphics.Bitmap

/**
 * A resource image as Glide hands it over: decoded by [ResourceResultDecoder], SVG or bitmap,
 * already scaled and tinted.
 */
class ResourceResult(val bitmap: Bitmap)
