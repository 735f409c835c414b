/*
 * Shows a full-screen Google map of nearby marketplace stores. Markers for the visible region are
 * loaded from the marketplace API and clustered, and tapping one opens a slide-up info panel, a
 * gift screen, or a cluster zoom. The init block adds the overlay views and launches a coroutine
 * that starts the MapView lifecycle and suspends in initMap until the GoogleMap exists. It then
 * restores the cached location and markers, makes the first camera move chosen by
 * cameraFirstMoveType, sets isInitialized and calls update. Because map and clusterManager are
 * lateinit and assigned only in initMap, camera or marker work must wait for that point.
 * clusterItemSet, selectedMarker, markersData and lastRequestedRegion hold the state that marker
 * loading, selection, deep-link opening and route drawing share.
 */
package com.session.maps.ui

import android.Manifest
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.JointType
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.maps.model.RoundCap
import com.google.maps.android.SphericalUtil
import com.google.maps.android.clustering.Cluster
import com.session.core.AppType
import com.session.core.BaseApp
import com.session.core.Core
import com.session.core.UIButtonGradient
import com.session.core.Urls
import com.session.core.api.SimpleRequestDynamic
import com.session.core.dialog.DialogWidth
import com.session.core.dialog.ProgressDialogView
import com.session.core.drawable.BitmapPaintGetterView
import com.session.core.extensions.storageNull
import com.session.core.extensions.getStr
import com.session.core.extensions.colorWithAlpha
import com.session.core.extensions.showProgress
import com.session.core.extensions.hideProgress
import com.session.core.extensions.sendAsync
import com.session.core.extensions.showSelector
import com.session.core.extensions.getDisplayWidth
import com.session.core.extensions.invisible
import com.session.core.extensions.visible
import com.session.core.extensions.gone
import com.session.core.extensions.click
import com.session.core.extensions.elevationSafe
import com.session.core.extensions.setPaddings
import com.session.core.extensions.setWH
import com.session.core.extensions.removeFromParent
import com.session.core.extensions.getChildren
import com.session.core.interfaces.getApi
import com.session.core.interfaces.getGiftsOpt
import com.session.core.interfaces.IMapsHelper
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.UIShell
import com.session.core.ui.shell.hideShellProgress
import com.session.core.ui.shell.showShellProgress
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenHelpOverlay
import com.session.core.ui.shell.nav.IScreenOnKeyBack
import com.session.core.ui.shell.nav.TopLayout
import com.session.core.ui.shell.nav.overlayByAppData
import com.session.core.ui.shell.nav.searchNavShell
import com.session.core.ui.swipe.EnumSwipeDirection
import com.session.core.utils.LoggerCore
import com.session.core.utils.PermissionHelper
import com.session.maps.R
import com.session.maps.clusters.ClusterHolder
import com.session.maps.clusters.MapClusterManager
import com.session.maps.clusters.MapClusterItem
import com.session.maps.region.MapRegion
import com.session.maps.ui.items.ColoredTitleCrossView
import com.session.maps.ui.items.IUIPanelInfo
import com.session.maps.ui.items.UIItemMapCategory
import com.session.maps.ui.items.UIPanelMapDefaultInfo
import com.garraria.AnimationUtils
import com.garraria.ArgumentHasher
import com.garraria.Display
import com.garraria.DrawableUtils
import com.garraria.Logger
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.ShortcutBaseT
import com.garraria.ThreadHelper
import com.garraria.ThreadTransanction
import com.garraria.recycle.DataItemHorizontalSpace
import com.garraria.setting.SettingHelper
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.ListVisualizer
import com.garraria.updater.dynamic
import com.garraria.updater.double_
import com.garraria.updater.int_
import com.garraria.updater.list
import java.io.Serializable
import java.util.Locale
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.sqrt

/**
 * A non-null storeId restricts the map to that store and drops the category list and title views,
 * and a non-null defLatLng makes the first camera move go to that point instead of the user's
 * nearest marketplace.
 */
@SuppressLint("ResourceType", "ViewConstructor", "SetTextI18n")
@Keep
class UIScreenMapsMarketsNear(
    context: Context,
    private val storeId: Int?,
    private var defLatLng: Pair<Double, Double>?
) : BaseScreen(context), IScreenOnKeyBack, IMapsHelper.IScreenMapsMarketsNear {

    /**
     * Read once by the init coroutine to choose the first camera move; it is switched to Kick when
     * a kick_id deep-link parameter is present, and tryOpenKickId does nothing in any other mode.
     */
    private var cameraFirstMoveType = if(defLatLng != null) {
        EnumCameraFirstMoveType.DefinedLocation
    }
    else {
        EnumCameraFirstMoveType.Near
    }
    /**
     * Persisted list of ints handed to MapClusterManager, whose renderer is told through
     * markViewed about each marker the user opens.
     */
    private val viewedArrayStorage = SettingHelper.Storage.Create(
        "SessiaServerGiftBulletHelper_viewedArrayStorage",
        arrayListOf<Int>()
    )
    /**
     * True when the core token has no cached value; it decides whether buttonAuth exists and
     * whether getHelpOverlay returns an overlay.
     */
    private val isRegistration = !Core.token.hasCache()
    private val animationDurationConst = 300
    /**
     * Camera target used in Near mode only when locationTask yields no location.
     */
    private val defaultLatLngConst = LatLng(55.75222, 37.61556)
    /**
     * Created on first use; requestMarkers makes it visible before every marker request.
     */
    internal val progressView: ProgressDialogView<Serializable> by lazy(ProgressViewProvider(context, this))
    private val mapView: MapView = MapView(context,
        GoogleMapOptions().scrollGesturesEnabled(true).zoomGesturesEnabled(true).mapType(GoogleMap.MAP_TYPE_NORMAL)
    )
    private lateinit var map: GoogleMap
    /**
     * Insertion-ordered items at their raw positions; setupMarkers may hand the cluster manager
     * offset copies instead, so lookups by id (kick opening, directions, reselection) search this
     * set rather than the manager.
     */
    private val clusterItemSet = LinkedHashSet<MapClusterItem>()
    /**
     * Each entry pairs an info panel with a predicate, and setSelectedMarker uses the first panel
     * whose predicate accepts the marker data; with the single always-true entry every marker goes
     * to UIPanelMapDefaultInfo.
     */
    private val listOfCards: List<Pair<IUIPanelInfo, (DataResultDynamic) -> Boolean>> = listOf(
        Pair<IUIPanelInfo, (DataResultDynamic) -> Boolean>(
            UIPanelMapDefaultInfo(context),
            { true }
        )
    ).onEach {
        // Panels start hidden; showInfoPanel makes a panel visible and slides it up from below its
        // own height the first time.
        it.first.invisible()
        // Swiping a panel down closes all panels and clears the selection, which also ends
        // back-button blocking in isBlockBack.
        it.first.swipeCallback = { direction ->
            if (direction == EnumSwipeDirection.Down) {
                closePanel()
            }
        }
        // The panel's route action resolves the marker position (flat or nested under point) and
        // draws a route; data without coordinates is ignored.
        it.first.getDirectionsCallback = { data ->
            getPositionFromData(data)?.let {
                getDirections(it)
            }
        }
    }
    internal lateinit var clusterManager: MapClusterManager
    /**
     * Floating button that recenters on the user; tapping it does nothing until myLatLng is known,
     * and it always animates.
     */
    private val containerMyLocation: BitmapPaintGetterView = BitmapPaintGetterView(context).apply {
        setPaddings(RealSizes.d8)
        getter.setResource("ic_map_location_svg", widthIcon)
        background = DrawableUtils.Round(Color.WHITE.colorWithAlpha(240), RealSizes.f8)
        elevationSafe(RealSizes.f5)
        click {
            myLatLng?.let {
                moveCamera(it, null, true)
            }
        }
    }
    /**
     * Horizontal category strip, created only for the all-stores map; tapping a dynamic item
     * selects its category id and shows a colored title in place of the strip.
     */
    private val categoryListView: UISessionRequestRecycle? = if(storeId == null) {
        UISessionRequestRecycle(context).apply {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                forceHasOverlappingRendering(true)
            }
            linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
            isEnabled = false
            setOnItemClick { _, _, item ->
                if (item is DataResultDynamic.DataItemDynamic) {
                    // Assigning runs the selectedCategory setter, which closes panels, refreshes
                    // markers and looks for the nearest match; tapping the already-selected id
                    // changes nothing.
                    selectedCategory = item.getInteger(null, "id")
                    if (selectedCategory != null) {
                        // Falls back from pluralName to name and then to an empty string.
                        val name = item.getString(null, "pluralName") ?: item.getString("", "name")
                        val colorString = item.getString(null, "color")
                        // Light gray is kept when the item has no color or the string cannot be
                        // parsed, since parse failures are swallowed.
                        var color = Color.LTGRAY
                        if (colorString != null) {
                            val parsedColor = try {
                                Color.parseColor(colorString)
                            }
                            catch (ignore: Throwable) {
                                null
                            }
                            if (parsedColor != null) {
                                color = parsedColor
                            }
                        }
                        showCategoryTitleView(name, color)
                    }
                }
            }
        }
    }
    else {
        null
    }
    /**
     * Colored title shown while a category is selected; tapping it clears the category, which
     * reloads markers through the setter, and fades the strip and auth button back in.
     */
    private val categoryTitleView: ColoredTitleCrossView? = if(storeId == null) {
        ColoredTitleCrossView(context).apply {
            gone()
            click {
                selectedCategory = null
                AnimationUtils.fadeout(this@apply, animationDurationConst)
                AnimationUtils.fadein(categoryListView, animationDurationConst)
                buttonAuth?.let {
                    AnimationUtils.fadein(it, animationDurationConst)
                }
            }
        }
    }
    else {
        null
    }
    /**
     * Login button, present only for unregistered users; onLayout places it vertically inside the
     * shell's top panel.
     */
    private val buttonAuth: UIButtonGradient? = if(isRegistration) {
        UIButtonGradient(context).apply {
            setText(getStr("map_login_button"))
            setColor(Color.WHITE)
            val padding = RealSizes.d16
            setPadding(padding, 0, padding, 0)
            elevationSafe(RealSizes.f8)
            customTextColor = 0xFF613BFE.toInt()
            click {
                // The login action runs only when a navigation shell is found above this screen.
                val shell = this@UIScreenMapsMarketsNear.searchNavShell()
                if (shell != null) {
                    LoginPhoneClick()(this)
                }
            }
        }
    }
    else {
        null
    }
    /**
     * Persisted last user location as lat/lon; the init coroutine reads it to move the camera
     * before a fresh fix is available.
     */
    internal var lastLocationData by storageNull<DataResultDynamic>("UIScreenMapsMarkerNear_lastLocation")
    /**
     * Last framed nearest-marketplace point, written by moveCamera and the Near branch of init and
     * reused on the next start in Near mode.
     */
    private var lastNearLocation by storageNull<DataResultDynamic>()
    /**
     * Width and height in pixels passed to the two-point bounds update, three fifths of the
     * display width; for example 1080 px gives 648.
     */
    private val boundingNearPoint = getDisplayWidth() * 3 / 5
    internal var myLatLng: LatLng? = null
    /**
     * Location lookup starts as soon as the screen is built; the Near start-up path and
     * route-on-open await it when no fix is known yet.
     */
    private val locationTask: Deferred<LatLng?> = async {
        this@UIScreenMapsMarketsNear.locationTask(context)
    }
    /**
     * Zoom used whenever the camera centers on a single point.
     */
    private val maxZoomConst = 15.5f
    /**
     * Provides the default for moveCamera's animate argument, so the first move jumps and later
     * moves animate.
     */
    private var isFirstCameraMoving = true
    /**
     * Every real change closes panels, refreshes markers without delay and then tries to frame the
     * nearest matching marketplace; the order matters because the refresh reads the new category.
     */
    private var selectedCategory: Int? = null
        set(value) {
            if (field != value) {
                field = value
                closePanel()
                update(false)
                showNearestByCategory()
            }
        }
    /**
     * Changed only through setOpenMarkerWhenAvailable so the shell progress indicator follows it.
     */
    private var openMarkerWhenAvailable: Boolean = false
    /**
     * Persisted marker response, replayed by the init coroutine as a first setup before fresh data
     * arrives.
     */
    internal var lastMarkers by storageNull<DataResultDynamic>()
    private var markersData: DataResultDynamic? = null
    /**
     * ArgumentHasher value of the arguments of the most recent marker request, recorded in update
     * before the request is sent.
     */
    internal var lastToken: Int? = null
    /**
     * Enlarged region of the last request; needUpdateMarkers compares each new visible region
     * against it.
     */
    internal var lastRequestedRegion: MapRegion? = null
    private var selectedMarker: MapClusterItem? = null
    /**
     * These four fields come from Urls.runnedMap and are read again on each attach to the window.
     */
    internal var deliveryCostIdForOpen: Int? = null
    private var kickIdForOpen: Int? = null
    private var isRouteFlagForOpen: Boolean = false
    private var hasKickRequestForOpen: Boolean = false
    internal var isInitialized: Boolean = false
    /**
     * Guards tryOpenKickId against overlapping attempts; every exit path of an attempt resets it.
     */
    internal var tryOpenKickIdInProcess: Boolean = false
    private var isFirstLaunch: Boolean = true

    /**
     * Running nearest-marketplace lookup, cancelled whenever a new lookup starts so only the
     * latest one moves the camera.
     */
    internal var jobNearestMarketplace: Job? = null
    private val directionsBoundsPadding = RealSizes.d60
    /**
     * At most one route is on the map: drawing a new one removes this polyline first.
     */
    private var lastPolyline: Polyline? = null
    internal var lastDestLatLng: LatLng? = null
    /**
     * Built on first use by OpenrouteDirectionsRequest.
     */
    private val requestOpenrouteserviceDirections: SimpleRequestDynamic by lazy(OpenrouteDirectionsRequest(context))

    /**
     * Pans the camera just enough that a pin at latLng is neither covered by a bottom panel of the
     * given height nor hidden under the top bar or screen edges. For example, a map height of 2000
     * px, a panel of 600 px, a pin at y 1500 and a pin size of 120 px give 1620 > 1400, so the
     * center moves 220 px down and the pin rises to y 1280.
     */
    private fun correctCameraPosition(latLng: LatLng, height: Int) {
        val point = map.projection.toScreenLocation(latLng)
        val pinSize = RealSizes.d40
        val horizontalMargin = RealSizes.d32
        // Top forbidden area: the shell panel height plus the pin height plus the status bar
        // padding.
        val panelHeight = UIShell.panelHeight + pinSize + Display.topPadding
        var moveVert = 0
        moveVert = if (point.y + pinSize > mapView.measuredHeight - height) {
            point.y + pinSize - (mapView.measuredHeight - height)
        }
        else if (point.y - panelHeight < 0) {
            point.y - panelHeight
        }
        else {
            0
        }
        // Same idea horizontally: the pin keeps at least horizontalMargin from the left and right
        // edges.
        val moveHoriz = if (point.x + horizontalMargin > mapView.measuredWidth) {
            point.x + horizontalMargin - mapView.measuredWidth
        }
        else if (point.x - horizontalMargin < 0) {
            point.x - horizontalMargin
        }
        else {
            0
        }
        // No animation when the pin already fits; otherwise the new target is the screen center
        // shifted by the overflow, converted back to a LatLng at the current zoom.
        if (moveHoriz != 0 || moveVert != 0) {
            val newPoint = Point().apply {
                x = measuredWidth / 2 + moveHoriz
                y = measuredHeight / 2 + moveVert
            }
            val newPos = map.projection.fromScreenLocation(newPoint)
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(newPos, map.cameraPosition.zoom), 300, NoOpCameraCallback())
        }
    }

    /**
     * Slides the panel down by its own height without changing visibility, so a panel that was
     * never shown is left alone.
     */
    private fun closeInfoPanel(panel: View) {
        val translation = panel.height.toFloat()
        if (panel.visibility == View.VISIBLE) {
            ObjectAnimator.ofFloat(panel, "translationY", translation)
                .setDuration(300)
                .start()
        }
    }

    /**
     * On first show the panel is made visible and offset by its height so it slides in from below;
     * later shows animate from wherever it currently sits.
     */
    private fun showInfoPanel(panel: View) {
        if (panel.visibility != View.VISIBLE) {
            panel.visible()
            panel.translationY = panel.height.toFloat()
        }
        ObjectAnimator.ofFloat(panel, "translationY", 0f)
            .setDuration(300)
            .start()
    }

    /**
     * With nearLatLng the camera frames both points and records that point as lastNearLocation;
     * without it the camera centers on latLng at maxZoomConst. mills applies only when animating.
     */
    internal fun moveCamera(latLng: LatLng, nearLatLng: LatLng? = null, animate: Boolean = !isFirstCameraMoving, mills: Int? = null) {
        isFirstCameraMoving = false
        val cameraPosition = CameraPosition.Builder()
            .target(latLng)
            .zoom(maxZoomConst)
            .build()
        val update = if(nearLatLng != null) {
            DataResultDynamic().apply {
                setDouble(nearLatLng.latitude, "lat")
                setDouble(nearLatLng.longitude, "lon")
                lastNearLocation = this
            }
            // When the points are closer than 500 m, bounds are stretched: factor = 500 /
            // distance, and interpolating by ±factor/2 spans 500 m centered on latLng. For
            // example, 100 m gives factor 5, so the bounds run 250 m toward nearLatLng and 250 m
            // away from it.
            val distance = SphericalUtil.computeDistanceBetween(latLng, nearLatLng)
            try {
                val bounds = if(distance < 500.0) {
                    val factor = 500.0 / distance
                    LatLngBounds.builder()
                        .include(SphericalUtil.interpolate(latLng, nearLatLng, factor / 2))
                        .include(SphericalUtil.interpolate(latLng, nearLatLng, -factor / 2))
                        .build()
                }
                else {
                    LatLngBounds.builder()
                        .include(latLng)
                        .include(nearLatLng)
                        .build()
                }
                // Any failure while building the bounds or the update falls back to the
                // single-point camera position.
                CameraUpdateFactory.newLatLngBounds(bounds, boundingNearPoint, boundingNearPoint, 0)
            }
            catch (ignore: Throwable) {
                null
            } ?: CameraUpdateFactory.newCameraPosition(cameraPosition)
        }
        else {
            CameraUpdateFactory.newCameraPosition(cameraPosition)
        }
        if (animate) {
            if (mills != null) {
                map.animateCamera(update, mills, null)
            }
            else {
                map.animateCamera(update)
            }
        }
        else {
            map.moveCamera(update)
        }
    }

    /**
     * Suspends until getMapAsync delivers the map; map and clusterManager are assigned inside the
     * callback, so the init coroutine must finish this before calling moveCamera or update.
     */
    private suspend fun initMap() = suspendCoroutine<Unit> {  continuation ->
        mapView.getMapAsync { googleMap ->
            map = googleMap
            googleMap.uiSettings.apply {
                setMapToolbarEnabled(false)
                setTiltGesturesEnabled(false)
                setRotateGesturesEnabled(false)
                setMyLocationButtonEnabled(false)
            }
            googleMap.setOnCameraMoveStartedListener(CameraMoveStartedListener(this))
            googleMap.setOnMyLocationButtonClickListener(MyLocationButtonListener(this))
            googleMap.setOnCameraIdleListener(CameraIdleListener(this, googleMap))
            googleMap.setOnMyLocationChangeListener(MyLocationChangeListener(this))
            // Debug builds feed positions from DebugLocationSource instead of the device.
            if (BaseApp.current.debugable) {
                googleMap.setLocationSource(DebugLocationSource())
            }
            // The my-location layer is enabled only when fine location permission is granted.
            googleMap.isMyLocationEnabled = PermissionHelper.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
            try {
                // A style that fails to load is logged and the default style remains.
                googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.mapstyle_v3))
            }
            catch (ignore: Throwable) {
                ignore.printStackTrace()
            }
            // Marker taps on the map are routed through the cluster manager, whose item and
            // cluster listeners receive this screen and the map.
            clusterManager = MapClusterManager(
                googleMap,
                viewedArrayStorage
            ).apply {
                setOnClusterItemClickListener(ClusterItemClickListener(this@UIScreenMapsMarketsNear, googleMap))
                setOnClusterClickListener(ClusterClickListener(this@UIScreenMapsMarketsNear, googleMap))
            }
            googleMap.setOnMarkerClickListener(clusterManager)
            googleMap.setOnPolylineClickListener(PolylineClickListener(this))
            googleMap.isMyLocationEnabled = PermissionHelper.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
            continuation.resume(Unit)
        }
    }

    /**
     * Clearing selectedMarker also makes isBlockBack stop consuming the back key.
     */
    internal fun closePanel() {
        selectedMarker = null
        listOfCards.forEach {
            closeInfoPanel(it.first)
        }
    }

    /**
     * Opens the gift whose id came from the deep link once a marker holding it is loaded. It runs
     * only in Kick mode while an open is pending and no attempt is running. A hit either draws a
     * route to the store (when the route flag is set and a location exists) or centers on it and
     * opens the gift screen. A miss on a retry launches tryOpenKickIdAsync once and gives up on a
     * second miss; a miss on a first call only releases the guard.
     */
    internal fun tryOpenKickId(isRetry: Boolean) {
        if(cameraFirstMoveType != EnumCameraFirstMoveType.Kick) {
            return
        }
        if(openMarkerWhenAvailable && !tryOpenKickIdInProcess) {
            val kickId = kickIdForOpen ?: return
            tryOpenKickIdInProcess = true
            var index = -1
            // find stops at the first match, so index keeps the gift position within that item's
            // store gifts; with no match it ends at -1.
            val clusterItem = clusterItemSet.find {
                index = it.data.list("store", "gifts")?.indexOfFirst {
                    it.int_("id") == kickId
                } ?: -1
                index >= 0
            }
            val job = clusterItem?.let {
                launch {
                    // Waits for the location task when no fix is known yet, because a route needs
                    // a start point.
                    val myLatLng = if(isRouteFlagForOpen) {
                        this@UIScreenMapsMarketsNear.myLatLng ?: locationTask.await()
                    }
                    else {
                        null
                    }
                    if(isRouteFlagForOpen && myLatLng != null) {
                        val id = clusterItem.data?.int_("id")
                        // An item without an id is looked up as 0.
                        getDirectionsById(id ?: 0, true)
                    }
                    else {
                        moveCamera(clusterItem.position, null, false)
                        clusterManager.renderer.markViewed(clusterItem)
                        openSessiaGiftMarker(clusterItem, null, index)
                    }
                    // Clearing the pending flag also hides the shell progress indicator.
                    setOpenMarkerWhenAvailable(false)
                    tryOpenKickIdInProcess = false
                }
            }
            if(job == null) {
                if(isRetry) {
                    if(hasKickRequestForOpen) {
                        setOpenMarkerWhenAvailable(false)
                        tryOpenKickIdInProcess = false
                    }
                    else {
                        hasKickRequestForOpen = true
                        launch {
                            tryOpenKickIdAsync(kickId)
                        }
                    }
                }
                else {
                    tryOpenKickIdInProcess = false
                }
            }
        }
    }

    /**
     * Cancels any running lookup, then asks for the nearest marketplace and frames it with the
     * user when a location is known and either a category is chosen or the user is already in
     * view. Every other case, including no result, just refreshes markers immediately without
     * forcing.
     */
    private fun showNearestByCategory() {
        jobNearestMarketplace?.let {
            if(it.isActive) {
                it.cancel()
            }
        }
        val myLatLng = myLatLng
        if(myLatLng != null) {
            if(selectedCategory != null || myLatLng in map.projection.visibleRegion.latLngBounds) {
                jobNearestMarketplace = launch {
                    val nearestLatLng = getNearestMarketplace(myLatLng)
                    if (nearestLatLng != null) {
                        moveCamera(myLatLng, nearestLatLng)
                    }
                    else {
                        update(false, false)
                    }
                }
            }
            else {
                update(false, false)
            }
        }
        else {
            update(false, false)
        }
    }

    /**
     * Sends the user position, the selected category and the gift flag; a failed call, missing
     * data or a missing lat or lng all give null.
     */
    private suspend fun getNearestMarketplace(latLng: LatLng): LatLng? {
        val args = getApi().marketplaceApi.argsGetNearestMarketplace(latLng.latitude, latLng.longitude, selectedCategory, isGift())
        val result = sendAsync(getApi().marketplaceApi.getNearestMarketplace, *(args as Array<Any>)).await()

        if (result != null && result.isOk) {
            val data = result.data
            if (data != null) {
                val lat = data.double_("nearestPoint", "lat")
                val lng = data.double_("nearestPoint", "lng")
                if (lat != null && lng != null) {
                    return LatLng(lat, lng)
                }
            }
        }
        return null
    }

    /**
     * Accepts both flat lat/lng fields and fields nested under point; both must be present.
     */
    private fun getPositionFromData(data: DataResultDynamic): LatLng? {
        val lat = data.getDouble(null, "lat") ?: data.getDouble(null, "point", "lat")
        val lng = data.getDouble(null, "lng") ?: data.getDouble(null, "point", "lng")
        return if (lat != null && lng != null) LatLng(lat, lng) else null
    }

    /**
     * Searches the store_list of the latest marker response for the store id; returns null before
     * any response has been set up.
     */
    private fun getStoreData(storeId: Int?): DataResultDynamic.DataItemDynamic? {
        return markersData?.searchItem("markerData", "store_list") { item, _ ->
            item.getInteger(null, "id") == storeId
        }
    }

    /**
     * Children are added in drawing order: the map first, then overlays, with the info panels last
     * so they cover the other views. The launched coroutine then runs the start-up sequence.
     */
    init {
        addView(mapView, LPR.create().get())
        if(storeId == null) {
            addView(
                categoryTitleView,
                LPR.createMW()
                    .margins(
                        RealSizes.d48, RealSizes.d3 + Display.topPadding, RealSizes.d56
                    )
                    .get()
            )
            addView(
                categoryListView,
                LPR.create(UIItemMapCategory.heightConst)
                    .bottom()
                    .marginBottom(RealSizes.d16)
                    .get()
            )
        }
        if(buttonAuth != null) {
            addView(
                buttonAuth,
                LPR.createWrap().right().marginRight(RealSizes.d16).get()
            )
        }
        addView(
            containerMyLocation,
            LPR.create(widthIcon, widthIcon).bottom()
                .right()
                .margins(
                    0,
                    0,
                    RealSizes.d10,
                    if(storeId == null) {
                        UIItemMapCategory.heightConst + RealSizes.d24
                    }
                    else {
                        RealSizes.d16
                    }
                )
                .get()
        )
        listOfCards.forEach {
            addView(it.first, LPR.createMW().bottom().get())
        }

        launch {
            // The screen hosts a bare MapView, so it drives the MapView lifecycle itself and must
            // do so before getMapAsync.
            mapView.onCreate(null)
            mapView.onResume()
            mapView.onStart()
            initMap()
            // kickIdForOpen may already have been filled from the deep link in onAttachedToWindow.
            kickIdForOpen?.let {
                cameraFirstMoveType = EnumCameraFirstMoveType.Kick
            }
            // Cached location and markers are applied before the fresh fix, and missing
            // coordinates become 0.0. isFirst=true makes the kick open skip its server retry for
            // this cached data.
            lastLocationData?.let {
                val myLatLng = LatLng(
                    it.double_("lat") ?: 0.0,
                    it.double_("lon") ?: 0.0
                )
                this@UIScreenMapsMarketsNear.myLatLng = myLatLng
                val nearLatLng = if(cameraFirstMoveType == EnumCameraFirstMoveType.Near) {
                    lastNearLocation?.let {
                        LatLng(
                            it.double_("lat") ?: 0.0,
                            it.double_("lon") ?: 0.0
                        )
                    }
                }
                else {
                    null
                }
                moveCamera(myLatLng, nearLatLng)
                lastMarkers?.let {
                    setupMarkers(it, true)
                }
            }
            // Kick mode makes no camera move here; the camera moves when tryOpenKickId finds the
            // marker.
            when(cameraFirstMoveType) {
                EnumCameraFirstMoveType.DefinedLocation -> {
                    defLatLng?.let { moveCamera(LatLng(it.first, it.second)) }
                }
                EnumCameraFirstMoveType.Near -> {
                    // With no location the camera falls back to the default point; otherwise it
                    // frames the user and the nearest marketplace, or only the user when none is
                    // returned.
                    val nearestLatLng = locationTask.await()
                    if(nearestLatLng == null) {
                        moveCamera(defaultLatLngConst)
                    }
                    else {
                        val nearLatLng = getNearestMarketplace(nearestLatLng)
                        lastNearLocation = nearLatLng?.let {
                            DataResultDynamic().apply {
                                setDouble(it.latitude, "lat")
                                setDouble(it.longitude, "lon")
                            }
                        }
                        moveCamera(nearestLatLng, nearLatLng)
                    }
                }
                else -> {}
            }
            // Set only after the map exists and the first camera move was issued;
            // onAttachedToWindow and getHelpOverlay wait for it.
            isInitialized = true
            update(false, true)
            searchNavShell()?.setupHelpOverlay()
        }
    }

    /**
     * A request is needed with no earlier region, on a category change, when the view leaves the
     * last requested region, or when items carry count values and the zoom rose by more than 1.
     * For example, an earlier zoom of 12 and a new zoom of 13.5 give 12 < 12.5.
     */
    private fun needUpdateMarkers(mapRegion: MapRegion): Boolean {
        val prevRegion = lastRequestedRegion
        if(prevRegion == null || prevRegion.category != mapRegion.category) {
            return true
        }
        return !prevRegion.contains(mapRegion) || (clusterItemSet.firstOrNull()?.data?.getInteger(null, "count") != null && prevRegion.zoom < mapRegion.zoom - 1)
    }

    protected override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        buttonAuth?.let {
            // Centers the auth button vertically in the shell's top panel below the status bar
            // padding.
            it.translationY = Display.topPadding + (UIShell.panelHeight - it.measuredHeight) / 2f
        }
    }

    override fun getInAppUrl(): String {
        return storeId?.let {
            "/maps/markets/near/$it"
        } ?: "/maps/markets/near"
    }

    /**
     * Deep-link parameters are read on every attach, and hasKickRequestForOpen is reset so a new
     * kick id gets one server retry. Once initialized the screen tries the kick open at once and
     * forces a marker refresh. A kept selection is reapplied so its distance and panel are
     * refreshed.
     */
    protected override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        kickIdForOpen = Urls.runnedMap?.get("kick_id")?.toIntOrNull()
        deliveryCostIdForOpen = Urls.runnedMap?.get("delivery_cost_id")?.toIntOrNull()
        isRouteFlagForOpen = Urls.runnedMap?.get("route") == "true"
        hasKickRequestForOpen = false
        setOpenMarkerWhenAvailable(kickIdForOpen != null)
        if(kickIdForOpen != null) {
            cameraFirstMoveType = EnumCameraFirstMoveType.Kick
        }
        if(isInitialized) {
            tryOpenKickId(false)
            update(false, true)
        }
        isFirstLaunch = false
        if(selectedMarker != null) {
            setSelectedMarker(selectedMarker!!)
        }
    }

    /**
     * Each MapView lifecycle call has its own try so one failure does not skip the rest.
     * clusterManager throws if the map never became ready, which the last catch absorbs.
     */
    override fun onDestroyScreen() {
        super.onDestroyScreen()
        try { mapView.onPause() } catch (t: Throwable) { Logger.send("Error", t) }
        try { mapView.onStop() } catch (t: Throwable) { Logger.send("Error", t) }
        try { mapView.onDestroy() } catch (t: Throwable) { Logger.send("Error", t) }
        try {
            removeViewFromParent(mapView)
            clusterManager.renderer.onRemove()
        }
        catch (ignore: Throwable) {
            ignore.printStackTrace()
        }
    }

    /**
     * Detaches depth-first, children before their parent.
     */
    private fun removeViewFromParent(view: View) {
        (view as? ViewGroup)?.getChildren()?.forEach {
            removeViewFromParent(it)
        }
        view.removeFromParent()
    }

    override fun getScreenTopLayout() = TopLayout.Top

    override fun getTopBarVisibility() = View.INVISIBLE

    override fun getTitle(): CharSequence? = null

    override fun getTopBarForegroundColor(): Int {
        return Color.BLACK
    }

    override fun getTopBarColor(): Int {
        return Color.WHITE
    }

    /**
     * Does nothing when the value is unchanged, so show and hide calls on the shell progress stay
     * paired.
     */
    internal fun setOpenMarkerWhenAvailable(value: Boolean) {
        if (openMarkerWhenAvailable != value) {
            openMarkerWhenAvailable = value
            if (value) {
                showShellProgress()
            }
            else {
                hideShellProgress()
            }
        }
    }

    /**
     * The response and the request arguments go to MarkersResponseCallback together with this
     * screen.
     */
    private fun requestMarkers(args: Array<out Any?>) {
        progressView.visible()
        getApi().marketplaceApi.getMarkers.SendWithCallback(MarkersResponseCallback(args, this), *args)
    }

    /**
     * Keeps a copy of the latest touch for the hit test in clickMarker; the previous copy is
     * recycled first so only one is held.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        lastTouchEvent?.recycle()
        lastTouchEvent = MotionEvent.obtain(event)
        return super.dispatchTouchEvent(event)
    }

    /**
     * Fits every item of the cluster with padding in a 600 ms animation and closes any open panel.
     */
    private fun zoomIn(cluster: Cluster<MapClusterItem>) {
        val bounds = LatLngBounds.Builder()
        for (item in cluster.items) {
            bounds.include(item.position)
        }
        map.animateCamera(
            CameraUpdateFactory.newLatLngBounds(
                bounds.build(),
                RealSizes.d100
            ),
            600,
            NoOpAnimationCallback()
        )
        closePanel()
    }

    /**
     * Swaps the category strip for the title and hides the auth button so the two do not overlap.
     */
    private fun showCategoryTitleView(title: String, color: Int) {
        categoryTitleView?.setData(title, color)
        AnimationUtils.fadeout(categoryListView, animationDurationConst)
        AnimationUtils.fadein(categoryTitleView, animationDurationConst)
        buttonAuth?.let {
            AnimationUtils.fadeout(it, animationDurationConst)
        }
    }

    /**
     * Offers installed map apps for directions to dest. It needs a known user location and lists
     * only activities that handle a geo: intent and whose package MapType recognizes. The selector
     * shows MapType names, and SupportedActivityClick handles the choice with the same resolve
     * list. A toast is shown when the location is missing or no app qualifies.
     */
    internal fun showOurChooser(dest: LatLng) {
        val myLatLng = myLatLng
        if(myLatLng == null) {
            ShortcutBaseT.show(getStr("screen_map_toast_no_location_warning"))
            return
        }
        val packageManager: PackageManager = context.packageManager ?: return
        val intentOfPackages = Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:0,0")).let {
            packageManager.queryIntentActivities(it, 0)
        } ?: return
        val resolveInfo = intentOfPackages.mapNotNull {
            if(MapType.getTypeByPackageName(it.activityInfo.packageName) != null) {
                it
            }
            else {
                null
            }
        }
        if(resolveInfo.isEmpty()) {
            ShortcutBaseT.show(getStr("screen_map_toast_no_apps_warning"))
            return
        }
        val items: List<String> = resolveInfo.map {
            MapType.getTypeByPackageName(it.activityInfo.packageName)?.nameStr ?: ""
        }
        items.showSelector(
            context,
            getStr("screen_map_dialog_direction_title"),
            dialogSize = DialogWidth.Medium,
            block = SupportedActivityClick(resolveInfo, this, dest)
        )
    }

    /**
     * Writes the distance to the user into the marker data in kilometres with one decimal, for
     * example 2345 m gives "2.3" followed by the unit string. It then fills the matching panel and
     * slides it in. The open happens in post so the panel is laid out before actualHeight is used
     * for the camera correction. All other panels are closed.
     */
    private fun setSelectedMarker(item: MapClusterItem) {
        selectedMarker = item
        myLatLng?.let { myLatLng ->
            val distance = SphericalUtil.computeDistanceBetween(myLatLng, item.position) / 1000
            val distanceString = String.format(Locale.ENGLISH, "%.1f ${getStr("unit_km")}", distance)
            item.data.setString(distanceString, "distance")
        }
        val data = item.data
        val itemPair = listOfCards.firstOrNull {
            it.second(data)
        }
        itemPair?.let {
            val view = it.first
            view.bringToFront()
            view.setData(item.data)
            post {
                view.beforeOpen()
                showInfoPanel(view)
                getPositionFromData(item.data)?.let {
                    correctCameraPosition(it, view.actualHeight)
                }
            }
        }
        listOfCards.forEach {
            if(it.first != itemPair?.first) {
                closeInfoPanel(it.first)
            }
        }
    }

    /**
     * Category items get the subtype registered in the companion so they render as
     * UIItemMapCategory, and a 16 dp spacer goes before and after them.
     */
    private fun setupCategories(data: DataResultDynamic) {
        categoryListView?.run {
            val list = mutableListOf<Any>()
            list.add(DataItemHorizontalSpace(RealSizes.d16))
            data.list("nearbyCategoryList")?.forEach {
                it.subtype = "SubtypeUIItemMapBusinessCategory"
                list.add(it)
            }
            if(list.isNotEmpty()) {
                list.add(DataItemHorizontalSpace(RealSizes.d16))
            }
            setAdapter(list)
        }
    }

    /**
     * Rebuilds clustering only when the data hash differs from the last one; either way the
     * pending kick open is retried. The marker list is used when it has entries, otherwise the
     * heatmap list. Items without an id get one hashed from store_id and coordinates, so lookups
     * by id keep working.
     */
    internal fun setupMarkers(data: DataResultDynamic, isFirst: Boolean = false) {
        val newHash = data.hashCode()
        val hash = lastHashOfData
        if(hash == null || hash != newHash) {
            clusterManager.setAnimation(true)
            lastHashOfData = newHash
            markersData = data
            val markerItems = data.getItemsArray("id", null, false, "markerData", "marker_list", "{index}")
            val heatMapItems = data.getItemsArray("id", null, false, "heatmapData", "heatmap_item_list", "{index}")
            clusterManager.clearItems()
            clusterItemSet.clear()
            (markerItems.ifEmpty { heatMapItems }).forEach { markerData ->
                if(markerData.int_("id") == null) {
                    markerData.setInteger(
                        ArgumentHasher.Get(
                            markerData.int_("store_id"),
                            markerData.double_("point", "lat"),
                            markerData.double_("point", "lng")
                        ),
                        "id"
                    )
                }
                // Copies the store's category color and its whole JSON under store, which gift
                // detection later reads from store.gifts.
                markerData.getInteger(null, "store_id")?.let { storeId ->
                    getStoreData(storeId)?.let { storeData ->
                        storeData.getString(null, "category", "color")?.let { color ->
                            markerData.setString(color, "color")
                        }
                        markerData.setJSONObject(storeData.bodyJson, "store")
                    }
                }
                // Items with no usable position are dropped.
                getPositionFromData(markerData)?.let {
                    clusterItemSet.add(MapClusterItem(it, data = markerData))
                }
            }
            // markers sharing one position are spread into a small grid around it
            clusterItemSet.groupBy {
                it.position
            }.forEach {
                if(it.value.size > 1) {
                    // The grid is ceil(sqrt(n)) columns wide. With 5 markers there are 3 columns
                    // and middleHor is 2, so index 0 is moved by (-0.000045 lng, -0.00003 lat) and
                    // index 4 by (-0.000015 lng, 0). The offset copies go only to the cluster
                    // manager, while clusterItemSet keeps the originals.
                    val maxRowCount = ceil(sqrt(it.value.size.toDouble())).toInt()
                    val middleHor = floor(it.value.size.toDouble() / 2)
                    it.value.forEachIndexed { index, marker ->
                        val indexHorizontal = index % maxRowCount
                        val indexVertical = index / maxRowCount
                        val cordOffsetGrid = 0.00003
                        val lngValue = marker.position.longitude + (indexHorizontal - maxRowCount / 2.0) * cordOffsetGrid
                        val latValue = marker.position.latitude + (indexVertical - middleHor / 2.0) * cordOffsetGrid
                        clusterManager.addItem(MapClusterItem(
                            LatLng(latValue, lngValue),
                            marker.title,
                            marker.snippet,
                            marker.data
                        ))
                    }
                }
                else {
                    clusterManager.addItem(it.value[0])
                }
            }
            // After reclustering, the earlier selection is matched by id to refresh its panel, or
            // the panels close when it is gone.
            clusterManager.cluster()
            selectedMarker?.data?.let { selectedData ->
                val id = selectedData.int_("id")
                clusterItemSet.firstOrNull {
                    it.data.int_("id") == id
                }?.let {
                    setSelectedMarker(it)
                } ?: closePanel()
            }
            // Cached data from start-up (isFirst) must not trigger the server retry for the kick
            // id.
            tryOpenKickId(!isFirst)
            setupCategories(data)
        }
        else {
            tryOpenKickId(!isFirst)
        }
    }

    /**
     * Builds a region from the visible corners, zoom, category, store and gift flag. When forced
     * or needed, the enlarged region is requested, and any delayed request still pending is
     * cancelled. Token and region are recorded before sending so quick camera moves inside it do
     * not re-request. A delayed call waits 500 ms; otherwise only the clusters are recomputed for
     * the new camera.
     */
    internal fun update(isDelayed: Boolean = true, isForce: Boolean = false) {
        val visibleRegion = map.projection.visibleRegion
        val mapRegion = MapRegion(
            visibleRegion.nearLeft,
            visibleRegion.farRight,
            map.cameraPosition.zoom,
            selectedCategory,
            storeId,
            isGift()
        )
        if(isForce || needUpdateMarkers(mapRegion)) {
            val multipliedRegion = mapRegion.getMultiplied()
            multipliedRegion.getArgs()?.let { args ->
                lastHandler?.run {
                    lastHandler = null
                    removeCallbacks(this)
                }
                lastToken = ArgumentHasher.Get(*args)
                lastRequestedRegion = multipliedRegion
                if(isDelayed) {
                    lastHandler = Runnable {
                        requestMarkers(args)
                    }.also {
                        postDelayed(it, 500)
                    }
                }
                else {
                    requestMarkers(args)
                }
            }
        }
        else {
            clusterManager.onCameraIdle()
        }
    }

    /**
     * True only for the KICKBACKS app on the all-stores map; otherwise null, so the API calls get
     * no gift flag.
     */
    private fun isGift(): Boolean? {
        return if(AppType.KICKBACKS.isCurrent() && storeId == null) true else null
    }

    override fun hasSupportButton() = false

    override val lastLocation: Pair<Double, Double>? get() {

        return myLatLng?.let {
            Pair(it.latitude, it.longitude)
        }
    }

    /**
     * Straight-line distance in metres, or null when either the user or the marker position is
     * unknown.
     */
    override fun getDistanceTo(markerData: DataResultDynamic): Double? {
        val myLatLng = myLatLng ?: return null
        val positionFromData = getPositionFromData(markerData) ?: return null
        return SphericalUtil.computeDistanceBetween(myLatLng, positionFromData)
    }

    /**
     * Offered only to unregistered users on the all-stores map after start-up; its callback
     * triggers an immediate marker refresh.
     */
    override fun getHelpOverlay(): IScreenHelpOverlay.DataHelpOverlay? {
        return if(isInitialized && isRegistration && storeId == null) {
            "map".overlayByAppData { update(false, false) }
        }
        else {
            null
        }
    }

    enum class EnumCameraFirstMoveType {
        Near, DefinedLocation, Kick
    }

    /**
     * While a marker is selected, back closes the panel and is consumed.
     */
    override fun isBlockBack(): Boolean {
        return if(selectedMarker != null) {
            closePanel()
            true
        }
        else {
            false
        }
    }

    /**
     * Returns false when no loaded item has that id; routing uses the raw position from
     * clusterItemSet, not the grid-offset copy.
     */
    override fun getDirectionsById(id: Int, withProgress: Boolean): Boolean {
        clusterItemSet.firstOrNull {
            it.data?.int_("id") == id
        }?.let {
            getDirections(it.position, withProgress)
            return true
        }
        return false
    }

    /**
     * Requests a route as "lon,lat" strings, with no start point when the location is unknown. The
     * first feature gives the bbox as [minLon, minLat, maxLon, maxLat] and the coordinates as
     * [lng, lat] pairs; pairs that are not numbers are skipped. A non-empty route replaces the
     * previous polyline and the camera fits the bbox when it is valid. An empty route falls back
     * to the external map-app chooser.
     */
    private fun getDirections(destLatLng: LatLng, withProgress: Boolean = true) {
        launch {
            val myLatLng = myLatLng
            val args = arrayOf(
                myLatLng?.let {
                    "${it.longitude.toFloat()},${it.latitude.toFloat()}"
                },
                "${destLatLng.longitude.toFloat()},${destLatLng.latitude.toFloat()}"
            )
            if(withProgress) {
                showProgress()
            }
            val list = sendAsync(requestOpenrouteserviceDirections, *(args as Array<Any>)).await()
                .data
                .getItemsArray("id", null, true, "features", "{index}")
            if(withProgress) {
                hideProgress()
            }
            val features = list?.getOrNull(0)
            val bboxArray = features?.getArray("bbox")
            val bbox = bboxArray?.let {
                if(it.length() == 4) { it } else { null }
            }?.let { array ->
                val minX = array.optDouble(0)
                val minY = array.optDouble(1)
                val maxX = array.optDouble(2)
                val maxY = array.optDouble(3)
                if(minX.isNaN() || minY.isNaN() || maxX.isNaN() || maxY.isNaN()) {
                    null
                }
                else {
                    LatLngBounds.builder()
                        .include(LatLng(minY, minX))
                        .include(LatLng(maxY, maxX))
                        .build()
                }
            }
            val pointsArray = features?.dynamic("geometry")?.getArray("coordinates")
            val count = pointsArray?.length() ?: 0
            val points = ArrayList<LatLng>()
            if (count > 0) {
                for (i in 0 until count) {
                    val point = pointsArray?.optJSONArray(i) ?: continue
                    val lng = point.optDouble(0)
                    val lat = point.optDouble(1)
                    if(lng.isNaN() || lat.isNaN()) {
                        continue
                    }
                    points.add(LatLng(lat, lng))
                }
            }
            if(points.isNotEmpty()) {
                val cap = RoundCap()
                val line = PolylineOptions()
                    .geodesic(true)
                    .color(0xFF736AC5.toInt())
                    .jointType(JointType.ROUND)
                    .startCap(cap)
                    .endCap(cap)
                    .clickable(true)
                    .addAll(points)
                closePanel()
                lastPolyline?.remove()
                lastPolyline = map.addPolyline(line)
                lastDestLatLng = destLatLng
                bbox?.let {
                    val cameraUpdate = CameraUpdateFactory.newLatLngBounds(it, directionsBoundsPadding)
                    map.animateCamera(cameraUpdate)
                }
            }
            else {
                showOurChooser(dest = destLatLng)
            }
        }
    }

    companion object {
        const val IS_NEW_DIRECTIONS = true

        /**
         * Side length of the my-location button, also used as its icon size.
         */
        private val widthIcon = RealSizes.d44

        /**
         * Runs when the companion is first initialized and maps the subtype set in setupCategories
         * to UIItemMapCategory.
         */
        init {
            ListVisualizer.Register("SubtypeUIItemMapBusinessCategory") { context ->
                UIItemMapCategory(context)
            }
        }

        @JvmStatic
        fun clusterThreshold(): Int {
            // A value that is missing or not numeric becomes 0, and negatives are clamped to 0.
            return ((getStr("map_clustering_android").toIntOrNull() ?: 0)).coerceAtLeast(0)
        }

        /**
         * Resolves a tap from the saved touch event first, testing each item and cluster marker
         * whose tag carries a size. A hit on a plain item opens the gift screen when its store has
         * a gift, or the info panel otherwise. A hit on a cluster zooms in. Only when nothing was
         * hit do the listener-supplied item or cluster get used.
         */
        internal fun clickMarker(near: UIScreenMapsMarketsNear,
                                map: GoogleMap,
                                clusterItem: MapClusterItem?,
                                kickCluster: Cluster<MapClusterItem>?) {

            var tempClusterItem: Any? = null
            val event = near.lastTouchEvent
            if(event != null) {
                // pick the lowest drawn marker whose icon contains the last touch point
                var pointTop: Point? = null
                ArrayList<Marker>().apply {
                    addAll(near.clusterManager.markers)
                    addAll(near.clusterManager.clusterMarkers)
                }.forEach { marker ->
                    val clusterItemOfMapMarker = marker.tag as? MapClusterItem
                    val clusterHolder = marker.tag as? ClusterHolder
                    (clusterItemOfMapMarker?.markerSize ?: clusterHolder?.markerSize)?.let { size ->
                        val pos = map.projection.toScreenLocation(marker.position)
                        val rect = Paints.Rect
                        // Icons are anchored at bottom-center; for example a marker at (500, 800)
                        // with size 60×80 covers x 470–530 and y 720–800.
                        rect.setWH(
                            pos.x - size.width / 2,
                            pos.y - size.height,
                            size.width,
                            size.height
                        )
                        if(rect.contains(event.x.toInt(), event.y.toInt())) {
                            val actual = pointTop?.y ?: 0
                            // Among overlapping hits the marker with the greatest screen y
                            // replaces the earlier choice.
                            if(actual < pos.y) {
                                pointTop = pos
                                tempClusterItem = clusterItemOfMapMarker ?: clusterHolder
                            }
                        }
                    }
                }
            }
            val clickedObj = tempClusterItem
            if(clickedObj is MapClusterItem) {
                near.clusterManager.renderer.markViewed(clickedObj)
                // In developer mode the raw marker data is written to both logs.
                if(Core.Developer.get()) {
                    val text = clickedObj.data.toString()
                    LoggerCore.send("MarkerLog", "", text)
                    ThreadTransanction.AppLog.log("MarkerLog", text)
                }
                if(clickedObj.data.dynamic("store", "gifts", 0) != null) {
                    near.openSessiaGiftMarker(clickedObj)
                }
                else {
                    near.setSelectedMarker(item = clickedObj)
                }
            }
            else if(clickedObj is ClusterHolder) {
                near.zoomIn(clickedObj.cluster)
            }
            else if(clusterItem != null) {
                near.setSelectedMarker(clusterItem)
            }
            else if(kickCluster != null) {
                near.zoomIn(kickCluster)
            }
        }
    }

    /**
     * A snapshot of clusterItemSet is copied on the calling thread, and the first callback filters
     * it to gift-bearing items and sorts them with DistanceComparator. The second callback opens
     * the gift screen with that list, putting the tapped data first when it is missing. When no
     * gifts module or screen is returned, the normal info panel opens instead.
     */
    private fun openSessiaGiftMarker(clickedObj: MapClusterItem, fromLocation: LatLng? = null, index: Int = 0) {
        val data = clickedObj.data
        val items = ArrayList(clusterItemSet)
        ThreadHelper.execute({
            mutableListOf<MapClusterItem>().apply {
                items.forEach {
                    if(it.data?.dynamic("store", "gifts", 0) != null) {
                        add(it)
                    }
                }
            }.sortedWith(DistanceComparator(fromLocation, clickedObj)).mapTo(ArrayList<DataResultDynamic>()) {
                it.data
            }
        },{ list ->
            getGiftsOpt()?.createKickScreen(
                context,
                this,
                data,
                list?.apply {
                    if(!contains(data)) {
                        add(0, data)
                    }
                } ?: arrayListOf<DataResultDynamic>(data),
                index
            )?.also {
                searchNavShell()?.addContent(it)
            } ?: setSelectedMarker(clickedObj)
        })
    }

    /**
     * Pending delayed marker request, removed from the queue by update before a new one is
     * scheduled.
     */
    private var lastHandler: Runnable? = null
    /**
     * Hash of the last marker data applied by setupMarkers, used to skip identical responses.
     */
    private var lastHashOfData: Int? = null
    private var lastTouchEvent: MotionEvent? = null
}
