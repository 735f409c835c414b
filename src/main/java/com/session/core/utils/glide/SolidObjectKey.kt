package com.session.core.utils.glide

import com.bumptech.glide.load.Key
import java.security.MessageDigest

/**
 * Glide signature for a resource named without a URL: the name and its version make the cache key.
 */
data class SolidObjectKey(val name: String, val version: Long) : Key {
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("$name|$version".toByteArray(Key.CHARSET))
    }
}
