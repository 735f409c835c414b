// Stand-in: the app's decryption of hidden strings is not rebuilt here; it decodes nothing.
package com.garraria.setting

/**
 * Decryptor of values written by earlier versions. It gives null for every input, so an encrypted
 * setting falls back to its default and a comparison against a decrypted value never matches.
 */
object LegacyDecryptor {
    @JvmStatic
    fun decrypt(value: String?): String? = null
}
