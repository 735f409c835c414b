/*
 * Holds the rating entries newer than the previously stored first item, plus whether that item was
 * found.
 */
package com.session.rating

import com.garraria.updater.DataResultDynamic

class RatingHistoryData() {

	var     hasOldId : Boolean                      = false
	val     items    : ArrayList<DataResultDynamic> = arrayListOf()
}
