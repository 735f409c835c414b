/*
 * Holds the options UIImageSelector reads for picking, uploading, slot count, grid columns, cell
 * aspect and side padding.
 */
package com.session.core.utils.imageselector

import com.garraria.RealSizes
import com.garraria.image.CropType

class ImageSelectorSettings {
	var cropType: CropType? = null
	var uploadToServer = false
	var withVideo = false
	var maxItems = 1
	var maxDimension = 1400
	var maxGrid = 2
	// ONLY ASPECT
	var cellAspect = 1.0
	var sideMargins = RealSizes.d10
}
