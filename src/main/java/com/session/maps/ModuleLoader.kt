/*
 * Provides the maps module: when loaded it registers itself as the IMapsHelper and adds its map
 * screen routes, and it also resolves the device location through a permission flow and builds
 * static map image URLs. getMyLocationAsync suspends a coroutine until a permission check, an
 * optional settings dialog or a fused location lookup resumes it with a Location or null. Whenever
 * permission is held, the lookup goes through whenSuccess. permissionBlockedPermanentlyTwice is
 * the only mutable instance state and lasts as long as the loader. Every Google static map URL
 * here prints coordinates with Locale.ENGLISH and ends with the resource key and the default
 * locale's language.
 */
package com.session.maps

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Point
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.provider.Settings
import android.view.View
import androidx.annotation.Keep
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.SphericalUtil
import com.session.core.AppType
import com.session.core.BaseApp
import com.session.core.CoreConst
import com.session.core.Urls
import com.session.core.activity.BaseActivity
import com.session.core.activity.PermissionCheckResult
import com.session.core.components.IComponentActivity
import com.session.core.components.ICoreModuleLoader
import com.session.core.dialog.AbstractDialogView
import com.session.core.dialog.DialogMessage
import com.session.core.extensions.getStr
import com.session.core.interfaces.IMapsHelper
import com.session.core.toContent
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.utils.CoreStarter
import com.session.core.utils.PermissionHelper
import com.session.maps.clusters.SessiaServerGiftBulletHelper
import com.session.maps.ui.UIScreenMapsMarketsNear
import com.session.maps.ui.UIScreenStoreMap
import com.garraria.AppHolder
import com.garraria.RepeatingTask
import com.garraria.modules.Helpers
import com.garraria.updater.DataResultDynamic
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import java.util.Locale
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

@Keep
class ModuleLoader : ICoreModuleLoader(), IMapsHelper {

    /**
     * Becomes true once the user presses cancel in the settings dialog and is never reset here, so
     * later permanent denials resolve to null without showing the dialog again.
     */
    private var permissionBlockedPermanentlyTwice = false

    /**
     * Runs on the main dispatcher, and the returned Deferred completes only when the continuation
     * is resumed. Granted leads to a location lookup, Denied gives null, and DeniedPermanently may
     * show a dialog that sends the user to the app details screen. The continuation must be
     * resumed exactly once, because suspendCoroutine throws on a second resume.
     */
    @SuppressLint("MissingPermission")
    override fun getMyLocationAsync(context: Context, educationalText: String?): Deferred<Location?> {
        return BaseApp.async(Dispatchers.Main) {
            suspendCoroutine<Location?> { continuation ->
                PermissionHelper.checkPermissionResult(context, Manifest.permission.ACCESS_FINE_LOCATION) { result ->
                    when (result) {
                        PermissionCheckResult.Granted -> whenSuccess(context, continuation)
                        PermissionCheckResult.Denied -> continuation.resume(null)
                        PermissionCheckResult.DeniedPermanently -> {
                            // With no educational text there is nothing to show, and after an
                            // earlier cancel the dialog is skipped.
                            if (educationalText == null || permissionBlockedPermanentlyTwice)
                                continuation.resume(null)
                            else {
                                // Holds the result of CoreStarter.AppDetails, so the close
                                // callback knows whether the user left for the settings screen.
                                var toAppDetails = false
                                val dialog = DialogMessage.show(context,
                                        getStr("warning"),
                                        educationalText,
                                        true,
                                        getStr("settings"),
                                        View.OnClickListener { toAppDetails = CoreStarter.AppDetails(context) },
                                        getStr("cancel"),
                                        View.OnClickListener { permissionBlockedPermanentlyTwice = true })
                                dialog.setCloseCallback(object : AbstractDialogView.ICloseCallback {
                                    override fun onClose() {
                                        if (toAppDetails) {
                                            // The context must be a BaseActivity on this path, or
                                            // the cast throws.
                                            val activity = context as BaseActivity
                                            // Polls the activity state to detect the return from
                                            // the settings screen. While firstStatus is true and
                                            // the activity is still started, nothing happens,
                                            // because the settings screen has not yet covered it.
                                            // After one pass in which the activity is not started,
                                            // the next started pass stops polling and checks the
                                            // permission again.
                                            object : RepeatingTask() {

                                                private var firstStatus = true

                                                /**
                                                 * getTimeout supplies the polling interval of 50 to
                                                 * RepeatingTask.
                                                 */
                                                override fun getTimeout(): Int = 50

                                                override fun process() {
                                                    if (activity.isStarted) {
                                                        if (!firstStatus) {
                                                            stop()
                                                            PermissionHelper.checkPermissionResult(context, Manifest.permission.ACCESS_FINE_LOCATION) { processResult ->
                                                                if (processResult.isSuccess)
                                                                    whenSuccess(context, continuation)
                                                                else
                                                                    continuation.resume(null)
                                                            }
                                                        }
                                                    } else {
                                                        firstStatus = false
                                                        // If the activity is destroyed while the user is
                                                        // away, polling ends and the caller gets null, so
                                                        // the coroutine does not stay suspended.
                                                        if (activity.isDestroyed) {
                                                            stop()
                                                            continuation.resume(null)
                                                        }
                                                    }
                                                }

                                            }.start()
                                        } else
                                            continuation.resume(null)

                                    }
                                })
                            }
                        }
                        else -> Unit
                    }
                }
            }
        }
    }

    /**
     * прямая ссылка Гугла
     * https://maps.googleapis.com/maps/api/staticmap?format=jpg&center=55.746060,37.630720&zoom=16&size=640x480&markers=color:red%7C55.745481,37.636389&key=YOUR_API_KEY
     */
    override fun getStaticMapUrl(data: DataResultDynamic): String? {
        val lat = data.getDouble(null, "lat")
        val lng = data.getDouble(null, "lng")
        val image = data.getString(null, "image")
        val latLng = if (lat != null && lng != null) LatLng(lat, lng) else null

        // A server image takes precedence over coordinates and is served from the release domain
        // rather than from Google.
        return if (image != null) {
            CoreConst.getReleaseDomain() + "/" + image
        } else if (latLng != null) {
            // Locale.ENGLISH keeps a dot as the decimal separator, and %f prints six decimals. For
            // example, 10.5 and 20.25 become "10.500000,20.250000".
            val str = String.format(Locale.ENGLISH, "%f,%f", lat, lng)
            // %7C is the URL-encoded "|" that separates the marker style from its location, and
            // the same point serves as both the center and the marker.
            val method = "?format=jpg&center=$str&zoom=16&size=640x480&markers=color:red%7C$str"
            "https://maps.googleapis.com/maps/api/staticmap$method&key=${getStr(R.string.google_maps_key)}&language=${Locale.getDefault().language}"
        } else
            null
    }

    /**
     * Has no center or zoom. The three visible parameters make Google fit the frame around the
     * store point and two offset points.
     */
    override fun getStaticMapUrlForShopCard(lat: Double, lng: Double, size: Point): String {
        val latLng = LatLng(lat, lng)
        // computeOffset takes meters and a heading in degrees, so the east point is 35 m away at
        // 90° and the west point is 350 m away at 270°.
        val eastLatLng = SphericalUtil.computeOffset(latLng, 350.0 / 10, 90.0)
        val westLatLng = SphericalUtil.computeOffset(latLng, 350.0, 270.0)
        val str = String.format(Locale.ENGLISH, "%f,%f", lat, lng)
        val eastStr = String.format(Locale.ENGLISH, "%f,%f", eastLatLng.latitude, eastLatLng.longitude)
        val westStr = String.format(Locale.ENGLISH, "%f,%f", westLatLng.latitude, westLatLng.longitude)
        // The size is put in as width x height in pixels. A Point of (400, 300), for example,
        // yields size=400x300.
        val method = "?format=jpg&size=" + size.x + "x" + size.y +
                "&visible=" + westStr +
                "&visible=" + eastStr +
                "&visible=" + str

        return "https://maps.googleapis.com/maps/api/staticmap$method&key=${getStr(R.string.google_maps_key)}&language=${Locale.getDefault().language}"
    }

    override fun getStoreMapNearScreen(context: Context): BaseScreen = UIScreenMapsMarketsNear(context, null, null)

    /**
     * Either argument can be null, and both are passed straight to the screen, which receives them
     * as its filter and starting point.
     */
    override fun toStoreMapNearScreen(context: Context, categoryId: Int?, latLng: Pair<Double, Double>?) = toContent(UIScreenMapsMarketsNear(context, categoryId, latLng))

    override fun toStoreMapScreen(context: Context, data: DataResultDynamic) {
        val lat = data.getDouble(null, "lat")
        val lng = data.getDouble(null, "lng")
        // Nothing opens when either coordinate is missing, and a missing comment defaults to an
        // empty string.
        if (lat != null && lng != null) {
            val latLng = LatLng(lat, lng)
            val comment = data.getString("", "comment")
            toContent(UIScreenStoreMap(context, latLng, comment))
        }
    }

    /**
     * The same as the data-based builder, except that zoom and size come from the caller. With
     * zoom 15 and a Point of (320, 200), for example, the URL holds zoom=15&size=320x200.
     */
    override fun getStaticMapUrl(lat: Double, lng: Double, size: Point, zoom: Int): String {
        val str = String.format(Locale.ENGLISH, "%f,%f", lat, lng)
        val method = "?format=jpg&center=$str&zoom=$zoom&size=" + size.x + "x" + size.y +
                "&markers=color:red%7C$str"

        return "https://maps.googleapis.com/maps/api/staticmap$method&key=${getStr(R.string.google_maps_key)}&language=${Locale.getDefault().language}"
    }

    override fun getName() = "Maps"

    override fun onLoad() {
        super.onLoad()
        // Registers this instance under the interface's class name, which is how other modules
        // look up the maps helper.
        Helpers.register(IMapsHelper::class.java.name, this)
        Urls.registerUrl("/maps/markets/near", UIScreenMapsMarketsNear::class.java.name)
        Urls.registerForTokenActivity("/maps/markets/near")
        // The %d variant matches a route that carries an integer after the base path.
        Urls.registerUrl("/maps/markets/near/%d", UIScreenMapsMarketsNear::class.java.name)

        if (AppType.KICKBACKS.isCurrent) {
            // runBlocking holds the calling thread until MapsInitializer has run on the main
            // thread. This happens only for the KICKBACKS app type.
            runBlocking(Dispatchers.Main) {
                MapsInitializer.initialize(BaseApp.current)
            }
        }
    }

    override fun searchComponentActivity(context: BaseActivity): List<IComponentActivity>? {
        // Each call creates a new ComponentActivityMap for the given activity.
        return listOf(ComponentActivityMap(context))
    }

    override fun onLowMemory() {
        SessiaServerGiftBulletHelper.cleanCache()
    }

    /**
     * Only clears the same gift bullet cache as onLowMemory.
     */
    override fun clearUserCache(excludeList: ArrayList<String>, withDb: Boolean) {
        SessiaServerGiftBulletHelper.cleanCache()
    }

    override val isLocationEnabled: Boolean get() {

        // The try yields a nullable Boolean, and ?: false turns an exception into false. Without
        // the fine location permission, the result is always false.
        return try {
            if (!PermissionHelper.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION))
                false
            else {
                // From Android P the LocationManager flag is used. On older versions, a
                // LOCATION_MODE other than 0 (off) counts as enabled.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P)
                    (AppHolder.get().getSystemService(Context.LOCATION_SERVICE) as LocationManager).isLocationEnabled
                else
                    Settings.Secure.getInt(AppHolder.get().contentResolver, Settings.Secure.LOCATION_MODE, 0) != 0
            }
        } catch (t: Throwable) {
            null
        } ?: false
    }

    /**
     * Uses the last known location from the fused provider and resumes the continuation exactly
     * once on every path. A lastLocation with no cached fix resumes with null, a failed task
     * throws from result and is turned into null, and any synchronous exception also resumes with
     * null.
     */
    @SuppressLint("MissingPermission")
    private fun whenSuccess(context: Context, continuation: Continuation<Location?>) {
        try {
            LocationServices.getFusedLocationProviderClient(context)?.let { client ->
                client.lastLocation
                        .addOnCompleteListener { task ->
                            val location: Location? =
                                    if (BaseApp.current.debugable) {
                                        // Debuggable builds always report the fixed debugLocation,
                                        // whatever the real task returned.
                                        debugLocation
                                    } else {
                                        try {
                                            task.result
                                        } catch (e: Throwable) {
                                            null
                                        }
                                    }
                            continuation.resume(location)
                        }
            } ?: continuation.resume(null)
        } catch (e: Throwable) {
            continuation.resume(null)
        }
    }

    companion object {

        // Fixed location reported instead of the real one in debuggable builds
        val debugLocation: Location = Location("").apply {
            latitude = 55.746801
            longitude = 37.629116
        }
    }
}
