package com.facebook.internal.x

import android.content.Context
import android.content.pm.PackageManager
import android.util.Base64
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * Provides a static helper for generating app hash signatures.
 */
object a {
    /**
     * Return the certificate hash for a package or the empty string on error.
     */
    @JvmStatic
    fun getCertificateHash(ctx: Context): String {
        var signature = ""
        try {
            val packageInfo = ctx.packageManager.getPackageInfo(
                ctx.packageName, PackageManager.GET_SIGNATURES
            )
            val sigs = packageInfo.signatures
            val builder = StringBuilder()
            val digest = MessageDigest.getInstance("SHA1")
            // Each signature's digest joins the result with ":" between them.
            for (sig in sigs!!) {
                digest.update(sig.toByteArray())
                // digest() resets the MessageDigest, so each signature is hashed on its own rather
                // than chained with the ones before it.
                builder.append(Base64.encodeToString(digest.digest(), Base64.DEFAULT))
                builder.append(":")
            }
            // Drops the trailing ":"; with no signatures the result stays empty.
            if (builder.length > 0) {
                builder.setLength(builder.length - 1)
            }
            signature = builder.toString()
        } catch (e: PackageManager.NameNotFoundException) {
            // No signature found for package
        } catch (e: NoSuchAlgorithmException) {
            // No SHA algorithm found
        }
        // Empty when the package or the SHA1 algorithm cannot be found.
        return signature
    }
}
