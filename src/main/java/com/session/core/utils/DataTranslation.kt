/*
 * Holds an optional date and a sparse-array map, and passes them through Java serialization or an
 * Android Parcel, where a 0 or 1 presence flag is written before each value.
 */
package com.session.core.utils

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable
import java.util.Date

class DataTranslation:Serializable, Parcelable {
	var date: Date ?= null
	var map: ParcelableSparseArrayOfParcelableStringSparseArray? = null

	override fun toString(): String {
		return "$date, $map"
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeInt(if (date != null)1 else 0)
		date?.let {
			// The date travels as text in the DateFormats.Time format, so only what that format
			// keeps survives the round trip.
			parcel.writeString(DateFormats.Time.format(it))
		}
		parcel.writeInt(if (map == null)0 else 1)
		map?.writeToParcel(parcel, flags)
	}
	override fun describeContents(): Int {
		return 0
	}

	constructor()
	constructor(parcel: Parcel):this() {
		// Any flag other than 0 or 1 throws, and so does a parcel whose map is absent or empty.
		when(parcel.readInt()) {
			0 -> {}
			1 -> {
				date = DateFormats.Time.parse(parcel.readString())
			}
			else -> throw Exception()
		}
		when(parcel.readInt()) {
			0 -> {}
			1 -> {
				map = ParcelableSparseArrayOfParcelableStringSparseArray(parcel)
			}
			else -> throw Exception()
		}
		if (map?.size() ?: 0 == 0) {
			throw Exception()
		}
	}
	/**
	 * Naming the companion CREATOR lets the Android Parcelable mechanism find it.
	 */
	companion object CREATOR : Parcelable.Creator<DataTranslation> {
		override fun createFromParcel(parcel: Parcel): DataTranslation {
			return DataTranslation(parcel)
		}
		override fun newArray(size: Int): Array<DataTranslation?> {
			return arrayOfNulls(size)
		}


	}
}
