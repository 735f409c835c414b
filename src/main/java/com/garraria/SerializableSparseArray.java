package com.garraria;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Map from int keys to values that can be serialized and cloned. Keys are kept sorted in mKeys,
 * with their values at the same index in mValues; only the first mSize entries are in use.
 */
public class SerializableSparseArray<E> implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    protected int[] mKeys;
    protected Object[] mValues;
    protected int mSize;

    public SerializableSparseArray() {
        this(10);
    }

    public SerializableSparseArray(int initialCapacity) {
        mKeys = new int[initialCapacity];
        mValues = new Object[initialCapacity];
        mSize = 0;
    }

    /**
     * The index of key among the used keys, or, when absent, ~ the index where it would go.
     */
    private int indexOfKey(int key) {
        int lo = 0;
        int hi = mSize - 1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            int midKey = mKeys[mid];
            if (midKey < key) lo = mid + 1;
            else if (midKey > key) hi = mid - 1;
            else return mid;
        }
        return ~lo;
    }

    /**
     * The value for key, or null when there is none.
     */
    @SuppressWarnings("unchecked")
    public E get(int key) {
        int i = indexOfKey(key);
        return i >= 0 ? (E) mValues[i] : null;
    }

    /**
     * Sets the value for key, replacing any value it had. The value is stored as given; get hands
     * it back as E.
     */
    public void put(int key, Object value) {
        int i = indexOfKey(key);
        if (i >= 0) {
            mValues[i] = value;
            return;
        }
        i = ~i;
        if (mSize >= mKeys.length) {
            int capacity = Math.max(mSize * 2, 4);
            mKeys = Arrays.copyOf(mKeys, capacity);
            mValues = Arrays.copyOf(mValues, capacity);
        }
        if (mSize - i != 0) {
            System.arraycopy(mKeys, i, mKeys, i + 1, mSize - i);
            System.arraycopy(mValues, i, mValues, i + 1, mSize - i);
        }
        mKeys[i] = key;
        mValues[i] = value;
        mSize++;
    }

    /**
     * The number of keys with a value.
     */
    public int size() {
        return mSize;
    }

    public void clear() {
        Arrays.fill(mValues, 0, mSize, null);
        mSize = 0;
    }

    /**
     * A copy with its own arrays; the values themselves are shared. Null when the copy fails.
     */
    @Override
    @SuppressWarnings("unchecked")
    public SerializableSparseArray<E> clone() {
        try {
            SerializableSparseArray<E> copy = (SerializableSparseArray<E>) super.clone();
            copy.mKeys = mKeys.clone();
            copy.mValues = mValues.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
