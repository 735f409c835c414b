/*
 * Maps each supported navigation app, keyed by its Android package name, to a builder of a
 * directions URI between two coordinates. A caller can find a constant with getTypeByPackageName
 * and pass it to startActivityForDirections, which gets the constant's URI and opens it with an
 * ACTION_VIEW intent. Each getUri formats coordinates with Locale.ENGLISH, so the decimal
 * separator is always a dot. Any exception during building becomes null.
 */
package com.session.maps.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.net.toUri
import com.google.android.gms.maps.model.LatLng
import com.session.core.extensions.getStr
import java.util.Locale

enum class MapType(val packageName: String, val nameStr: String)
{
    YANDEX_MAPS("ru.yandex.yandexmaps", getStr("screen_map_dialog_direction_yandex_name"))
    {
        // Joins the two points with a tilde for rtext. For example, (55.75, 37.62) to (55.8, 37.7)
        // gives rtext=55.750000,37.620000~55.800000,37.700000, because %f prints six fractional
        // digits.
        override fun getUri(pointFrom: LatLng, pointTo: LatLng) = try
        {
            "%f,%f".format(Locale.ENGLISH, pointFrom.latitude, pointFrom.longitude).let { from ->
                "%f,%f".format(Locale.ENGLISH, pointTo.latitude, pointTo.longitude).let { to ->
                    "yandexmaps://maps.yandex.ru/?rtext=$from~$to&rtt=auto"
                }
            }.toUri()
        }
        catch (e: Throwable)
        {
            null
        }

    },
    GOOGLE_MAPS("com.google.android.apps.maps", getStr("screen_map_dialog_direction_google_name"))
    {
        override fun getUri(pointFrom: LatLng, pointTo: LatLng) = try
        {
            Uri.Builder()
                .scheme("https")
                .authority("www.google.com")
                .appendPath("maps").appendPath("dir").appendPath("")
                .appendQueryParameter("api", "1")
                .appendQueryParameter("origin", String.format(Locale.ENGLISH, "%f,%f", pointFrom.latitude, pointFrom.longitude))
                .appendQueryParameter("destination", String.format(Locale.ENGLISH, "%f,%f", pointTo.latitude, pointTo.longitude))
                .build()
                .toString()
                .toUri()
        }
        catch (e: Throwable)
        {
            null
        }
    };

    abstract fun getUri(pointFrom: LatLng, pointTo: LatLng): Uri?

    companion object
    {
        // Returns null when no constant has that package name.
        fun getTypeByPackageName(packageName: String) = MapType.values().firstOrNull { it.packageName == packageName }

        fun startActivityForDirections(context: Context, mapType: MapType, pointFrom: LatLng, pointTo: LatLng)
        {
            // A null URI from a failed build means no intent is started.
            mapType.getUri(pointFrom, pointTo)?.let { uri ->
                val intent = Intent(Intent.ACTION_VIEW, uri)
                context.startActivity(intent)
            }
        }
    }
}
