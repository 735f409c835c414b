/*
 * Draws the Kickbacks logo by scaling one path from a 111.6 by 138.2 viewport into a square of the
 * requested size, with a margin. The path is drawn either in a solid colour or in a vertical
 * gradient. initialize rebuilds the path and paint inherited from Logo.
 */
package com.session.sessia_progress

import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader

import androidx.core.graphics.PathParser

import com.session.core.AppConst

class KickbacksLogo : Logo() {
	companion object {
		private val viewPortWidth = 111.6f
		private val viewPortHeight = 138.2f
		/**
		 * Parsed lazily once and shared by every instance; each instance adds a transformed copy
		 * to its own path.
		 */
		private val logoPathInner: Path by lazy { PathParser.createPathFromPathData(kickbacksLogoPathStringInner) }
		
		private const val kickbacksLogoPathStringInner = "M54.3,64.4l45.1-50.1c2.7-3.1,2.5-7.8-0.6-10.5C95.8,1,91.1,1.3,88.4,4.3L14.9,85.9\n" +
				"\tV7.3C14.8,3.2,11.4-0.1,7.3,0C3.4,0.1,0.2,3.2,0,7.1v123.6c0.1,4.1,3.5,7.4,7.6,7.3c3.9-0.1,7.1-3.2,7.3-7.1v-22.7l29.4-32.7\n" +
				"\tl54.2,60.2c2.7,3.1,7.4,3.4,10.5,0.7s3.4-7.4,0.7-10.5c-0.1-0.1-0.1-0.1-0.2-0.2L54.3,64.4z"
	}
	
	override fun initialize(size: Float, color: Int?) {
		initPath(size)
		initPaint(size, color)
	}
	
	private fun initPaint(size: Float, color: Int?) {
		// A given colour takes priority. Only a null colour selects the gradient, which runs from
		// y=0 to y=size and repeats beyond it.
		if (color != null)
			paint.color = color
		else
			paint.shader = LinearGradient(0f,
				0f,
				0f,
				size,
				AppConst.ColorBusinessGradient1,
				AppConst.ColorBusinessGradient2,
				Shader.TileMode.REPEAT)
	}
	
	private fun initPath(size: Float) {
		// The margin is 10% on each side. For size 100 the target box is 10..90, and CENTER keeps
		// the aspect ratio, so the scale is 80/138.2 ≈ 0.579. That makes the logo about 64.6 wide,
		// centred horizontally.
		val margin = size * 0.1f
		val matrix = Matrix().apply {
			setRectToRect(RectF(0f, 0f, viewPortWidth, viewPortHeight),
				RectF(margin, margin, size - margin, size - margin), Matrix.ScaleToFit.CENTER)
		}
		
		// Reset first so a repeated initialize doesn't stack copies of the logo.
		path.reset()
		path.addPath(logoPathInner, matrix)
	}
}
