/*
 * Holds the crop settings that PickFileParamsBuilder.editor stores for the editor step.
 */
package com.session.core.utils

import android.graphics.Bitmap

import com.garraria.image.CropType

class PickFileEditorParams(val cropType: CropType, val expectedWidth: Int?, val forBitmap: Bitmap?)
