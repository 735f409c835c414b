/*
 * Makes a SerializableSparseArray of ParcelableStringSparseArray values Parcelable. writeToParcel
 * writes the entry count, then each key followed by its value as a nested Parcelable. The Parcel
 * constructor reads the same fields in the same order and rebuilds mSize, mKeys and mValues
 * directly. CREATOR is the object Android calls to rebuild instances from a Parcel.
 */
package com.session.core.utils

import android.os.Parcel
import android.os.Parcelable

import com.garraria.SerializableSparseArray

class ParcelableSparseArrayOfParcelableStringSparseArray() : SerializableSparseArray<ParcelableStringSparseArray>(), Parcelable
{
    constructor(parcel: Parcel) : this()
    {
        // The read order must match writeToParcel exactly, or keys and values get shifted; mSize
        // also sizes both backing arrays.
        mSize = parcel.readInt()
        mValues = arrayOfNulls(mSize)
        mKeys = IntArray(mSize)

        // The value class's loader is passed so readParcelable can resolve the nested
        // ParcelableStringSparseArray type.
        val classLoader = ParcelableStringSparseArray::class.java.classLoader

        for (i in 0 until mSize)
        {
            mKeys[i] = parcel.readInt()
            mValues[i] = parcel.readParcelable<ParcelableStringSparseArray?>(classLoader)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int)
    {
        this.size()
        parcel.writeInt(mSize)

        for (i in 0 until mSize)
        {
            parcel.writeInt(mKeys[i])
            // Any value that is not a ParcelableStringSparseArray is cast to null and written as
            // null, so after reading, its key maps to null.
            parcel.writeParcelable(mValues[i] as? ParcelableStringSparseArray, flags)
        }
    }

    override fun describeContents(): Int
    {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ParcelableSparseArrayOfParcelableStringSparseArray>
    {
        override fun createFromParcel(parcel: Parcel): ParcelableSparseArrayOfParcelableStringSparseArray
        {
            return ParcelableSparseArrayOfParcelableStringSparseArray(parcel)
        }

        override fun newArray(size: Int): Array<ParcelableSparseArrayOfParcelableStringSparseArray?>
        {
            return arrayOfNulls(size)
        }
    }
}
