/*
 * Finds a price in an image using on-device text recognition, and registers itself as the
 * IFirebaseMLHelper when loaded. analyzeBitmap keeps only single-line blocks that are mostly a
 * number, normalizes each number and scores each line's text size. The callback gets the price
 * from the highest-scoring line, or null.
 */
package com.session.firebase_my

import android.graphics.Bitmap
import androidx.annotation.Keep
import com.google.firebase.ml.vision.FirebaseVision
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import com.google.firebase.ml.vision.text.FirebaseVisionText
import com.session.core.components.ICoreModuleLoader
import com.session.core.interfaces.IFirebaseMLHelper
import com.garraria.Logger
import com.garraria.modules.Helpers

@Keep
class ModuleLoader : ICoreModuleLoader(), IFirebaseMLHelper
{
	override fun getName(): String = "FirebaseMl"

	// Reads o/O as zero, drops spaces and turns commas into dots, then removes a dot before three
	// digits. For example, "1.299,00" becomes "1.299.00" and then "1299.00".
	private fun cleanPriceText(value: String): String
	{
		return value
			.replace(Regex("[oO]"), "0")
			.replace(" ", "")
			.replace(",", ".")
			.replace(Regex("\\.(\\d\\d\\d)")) {
				it.groupValues[1]
			}
	}

	override fun analyzeBitmap(bitmap: Bitmap, callback: (Double?) -> Unit)
	{
		val image = FirebaseVisionImage.fromBitmap(bitmap)
		val detector = FirebaseVision.getInstance().onDeviceTextRecognizer

		detector
			.processImage(image)
			.addOnCompleteListener { task ->

				// Failures are reported by the failure listener below.
				if (!task.isSuccessful && task.exception != null) return@addOnCompleteListener

				val sizesList = ArrayList<Double>()
				val confidenceList = ArrayList<Float>()
				val results = ArrayList<FirebaseVisionText.Line>()
				val pricesList = ArrayList<Double>()

				if (task.isSuccessful && task.result != null)
				{
					val visionText = task.result

					pricesList.addAll(visionText!!.textBlocks?.mapNotNull { item ->

						if (item.lines.size == 1)
						{
							val line = item.lines[0]
							var result: Double? = null
							val priceString = Regex("\\d[0-9., oO]*\\d").find(line.text)
							val price = priceString?.value

							// Rejects lines containing a dash or slash, and lines with more than
							// four characters outside the number; a 7-character line needs a match
							// of at least 3 characters.
							if (
								price != null
								&& !line.text.contains("-")
								&& !line.text.contains("/")
								&& line.text.length - 4 <= price.length
								)
							{
								result = cleanPriceText(price).toDoubleOrNull()

								if (result != null && result > 0.0)
								{
									results.add(line)
									confidenceList.add(line.confidence ?: 0.0f)
									sizesList.add(0.0 + Math.pow((line.boundingBox?.width() ?: 0) / line.text.length.toDouble(), 2.0) + Math.pow((line.boundingBox?.height() ?: 0).toDouble(), 2.0))
								}
								else
								{
									result = null
								}
							}

							result
						}
						else
						{
							null
						}
					} ?: emptyList())
				}

				// Pick the price of the line with the largest text size
				var maxSize = 0.0
				var bestPrice: Double? = null

				// An index refers to the same line in both lists, since only accepted lines add to
				// either. A tie keeps the first line, and if no score is above zero the result is
				// null.
				sizesList.forEachIndexed { index, value ->

					if (value > maxSize)
					{
						maxSize = value
						bestPrice = pricesList.getOrNull(index)
					}
				}

				callback(bestPrice)
			}
			.addOnFailureListener {

				Logger.send("ErrorFirebaseML", it)
				callback(null)
			}
	}

	override fun onLoad()
	{
		super.onLoad()

		Helpers.register(IFirebaseMLHelper::class.java.name, this)
	}
}
