/*
 * Maps status levels to drawable resources and turns a status file name sent as text into a Bitmap
 * through ResourceBitmaps.
 */
package com.session.core.utils

import android.graphics.Bitmap
import com.session.core.R
import com.garraria.image.ResourceBitmaps

enum class StatusIcon(val bitmapRes : Int) {
    GOLD(R.drawable.gold),
    PLATINUM(R.drawable.platinum),
    BRONZE(R.drawable.bronze),
    SILVER(R.drawable.silver),
    MP(R.drawable.mp),

    PEARL(R.drawable.pearl),
    SAPPHIRE(R.drawable.sapphire),
    RUBY(R.drawable.ruby),
    EMERALD(R.drawable.emerald),
    DIAMOND(R.drawable.diamond),
    DIAMOND1(R.drawable.diamond1),
    DIAMOND2(R.drawable.diamond2),
    DIAMOND3(R.drawable.diamond3),
    DIAMOND_PRES(R.drawable.pres_diamond),
    ;

    companion object
    {
        @JvmStatic
        fun getByFilename(fileName : String?): Bitmap? {
            // Matching is exact and case-sensitive; bronze, mp, silver, gold and platinum also
            // accept the bare name without .png, the rest need the extension, so "ruby" or
            // "Gold.png" give null.
            return when(fileName) {
                "pearl.png" -> PEARL.bitmapRes
                "bronze", "bronze.png" -> BRONZE.bitmapRes
                "mp", "mp.png" -> MP.bitmapRes
                "pres-diamond.png" -> DIAMOND_PRES.bitmapRes
                "silver", "silver.png" -> SILVER.bitmapRes
                "gold", "gold.png" -> GOLD.bitmapRes
                "platinum","platinum.png" -> PLATINUM.bitmapRes
                "ruby.png" -> RUBY.bitmapRes
                "sapphire.png" -> SAPPHIRE.bitmapRes
                "emerald.png" -> EMERALD.bitmapRes
                "diamond.png" -> DIAMOND.bitmapRes
                "diamond1.png" -> DIAMOND1.bitmapRes
                "diamond2.png" -> DIAMOND2.bitmapRes
                "diamond3.png" -> DIAMOND3.bitmapRes
                // A null name falls through ?.let, so no bitmap is loaded.
                null -> null
                else -> null
            }?.let {
                // Only reached with a resource id; e.g. "gold" yields GOLD.bitmapRes, which
                // ResourceBitmaps turns into the returned Bitmap.
                ResourceBitmaps.get(it)
            }
        }
    }
}
