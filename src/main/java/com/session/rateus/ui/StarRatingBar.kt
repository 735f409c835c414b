/*
 * Configures a RatingBar at construction: steps of one star, one amber tint for both progress and
 * secondary progress, and light gray behind.
 */
package com.session.rateus.ui

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.widget.RatingBar

/**
 * Rating in whole stars: filled stars gold, empty ones light gray.
 */
class StarRatingBar(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : RatingBar(context, attrs, defStyleAttr) {
    init {
        // With a step of 1, the rating takes only whole values.
        stepSize = 1f
        progressTintList = ColorStateList.valueOf(Color.rgb(255, 193, 7))
        // Secondary progress has the same tint as progress, so the two look alike.
        secondaryProgressTintList = ColorStateList.valueOf(Color.rgb(255, 193, 7))
        progressBackgroundTintList = ColorStateList.valueOf(Color.rgb(224, 224, 224))
    }
}
