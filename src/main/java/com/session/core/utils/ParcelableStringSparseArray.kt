/*
 * Makes a sparse array of String values Parcelable by writing the entry count, then each key and
 * its string in pairs. The Parcel constructor reads them back in that order and fills mSize, mKeys
 * and mValues directly, and CREATOR rebuilds instances for Android.
 */
package com.session.core.utils

import android.os.Parcel
import android.os.Parcelable

import com.garraria.SerializableSparseArray

class ParcelableStringSparseArray() : SerializableSparseArray<String>(), Parcelable
{
    constructor(parcel: Parcel) : this()
    {
        mSize = parcel.readInt()
        mValues = arrayOfNulls(mSize)
        mKeys = IntArray(mSize)

        for (i in 0 until mSize)
        {
            mKeys[i] = parcel.readInt()
            // A null string written by writeToParcel comes back as null here, so its key keeps a
            // null value.
            mValues[i] = parcel.readString()
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int)
    {
        this.size()
        parcel.writeInt(mSize)

        for (i in 0 until mSize)
        {
            parcel.writeInt(mKeys[i])
            // The safe cast writes null for any value that is not a String instead of throwing.
            parcel.writeString(mValues[i] as? String)
        }
    }

    override fun describeContents(): Int
    {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ParcelableStringSparseArray>
    {
        override fun createFromParcel(parcel: Parcel): ParcelableStringSparseArray
        {
            return ParcelableStringSparseArray(parcel)
        }

        override fun newArray(size: Int): Array<ParcelableStringSparseArray?>
        {
            return arrayOfNulls(size)
        }
    }
}
