/*
 * Holds which media kinds the gallery option offers, set by PickFileParamsBuilder.gallery.
 */
package com.session.core.utils

class PickFileGalleryParams(val withPhoto: Boolean, val withVideo: Boolean)
