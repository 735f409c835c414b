// Stand-in: the codec of encrypted settings is not rebuilt here; it decodes nothing.
package com.garraria.setting

/**
 * Codec for settings stored encrypted. Values carry the prefix; decrypt gives null for every
 * input, so such a setting falls back to its default.
 */
object EncryptedStringCodec {
    /**
     * Not a Base64 character, so a plain Base64 value never contains it.
     */
    val prefix: String = "enc:"

    val multipass: String? = null

    fun decrypt(multipass: String?, value: String?): String? = null
}
