package com.garraria.image;

import android.util.LruCache;

import java.util.Set;

/**
 * LruCache that can also list the keys it holds, most recently used last.
 */
public class LruMemoryCache<K, V> extends LruCache<K, V> {

    public LruMemoryCache(int maxSize) {
        super(maxSize);
    }

    /**
     * A copy taken now; later changes to the cache do not show in it.
     */
    public Set<K> keys() {
        return snapshot().keySet();
    }
}
