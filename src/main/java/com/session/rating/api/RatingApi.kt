/*
 * Holds one lazily created RequestRatingHistory shared by every caller.
 */
package com.session.rating.api

object RatingApi {
	val RatingHistory: RequestRatingHistory by lazy { RequestRatingHistory() }
}
