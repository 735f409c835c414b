package com.garraria.jsonobj

internal interface HashCacheable {
    /**
     * Also clears the cached hashes of the given and former parent.
     */
    fun isInvalidHash(parent: HashCacheable?): Boolean
    fun isInvalidHashInternal(): Boolean
    fun cleanHash()
    // Сперва проверить методом isInvalidHash потом брать хеш
    fun hashCodeOnly(): Int
}
