/*
 * Turns a resource name into a bitmap, looking in this order: the ImageLoader memory cache, a
 * numeric Android resource id, an "R.drawable." name, a bundled file under the "res" assets folder
 * (raster or SVG), and finally a remote URL loaded through Glide. Every produced bitmap is stored
 * in the memory cache under a key built from name, scale and color. getBitmapOrDownload returns
 * cached or synchronously decoded bitmaps directly; for remote loads it returns null and later
 * reports through its callback. checkUpdates compares resource versions between the cached and the
 * freshly fetched list and evicts memory entries of changed keys, while getUrl appends the known
 * version to each download URL. Between startCheckFirstNeededResources and
 * stopCheckFirstNeededResources each requested resource is recorded and saved, so
 * getPreloadFirstNeededResourcesTask can later warm the cache.
 */
package com.session.core.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LightingColorFilter
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import com.bumptech.glide.Priority
import com.bumptech.glide.load.Option
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.caverock.androidsvg.SVG
import com.session.core.BaseApp
import com.session.core.api.SimpleRequestDynamic
import com.session.core.extensions.getAsync
import com.session.core.extensions.sendAsync
import com.session.core.sendEvent
import com.session.core.utils.glide.ResourceResult
import com.session.core.utils.glide.SolidObjectKey
import com.garraria.AppHolder
import com.garraria.EventsUtils
import com.garraria.FontCache
import com.garraria.Logger
import com.garraria.image.ImageLoader
import com.garraria.io.IO
import com.garraria.setting.SettingHelper
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.long_
import com.garraria.updater.string
import java.io.File
import java.io.Serializable
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.ceil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object ResourceHelper {
	/**
	 * Sent by getBitmap with the resource name as payload, only when an asynchronous load delivers
	 * a non-null bitmap.
	 */
	val eventOnLoadBitmap = EventsUtils.Id("ResourceHelperEventOnLoadBitmap")
	
	/**
	 * These updaters write nothing, so the scale and color option values do not change Glide's
	 * disk cache key.
	 */
	private val updaterInt = Option.CacheKeyUpdater<Int> { _, _, _ -> }
	private val versionLong = Option.CacheKeyUpdater<Long> {_, _, _ -> }
	private val updaterDouble = Option.CacheKeyUpdater<Double> { _, _, _ -> }
	
	/**
	 * Both options are set on each remote request in getBitmapOrDownload; color is set only when
	 * non-null.
	 */
	val scaleOption = Option.disk("scale", updaterDouble)
	val colorOption = Option.disk("color", updaterInt)
	private val nameOption = Option.memory("name", "")
	
	/**
	 * Resource key to version, filled lazily by getUrl from the cached resource list and cleared
	 * by checkUpdates; always accessed under its own lock.
	 */
	private val mapVersions = HashMap<String, Long>()
	/**
	 * Parsed SVGs keyed by asset path or absolute file path; entries are never removed.
	 */
	private val mapSvg = HashMap<String, SVG>()
	
	/**
	 * Its cached data feeds getUrl and searchResource; checkUpdates refreshes it.
	 */
	private val requestResources = SimpleRequestDynamic("RequestAppResources", "directory/app-resources", hasToken = true, needSave = true)
	
	/**
	 * Equality is field-based, which deduplicates the recorded list, but svgScale 1 (Int) and 1.0
	 * (Double) are not equal.
	 */
	data class DataResource(val name: String, val svgScale: Number, val color: Int?) : Serializable
	private val listOfFirstNeededResources = ArrayList<DataResource>()
	private var isCheckFirstNeededResources = false
	private val storageFirstNeededResources = SettingHelper.Storage.Create<ArrayList<DataResource>>("ResourceHelper_FirstNeededResources").apply { cacheType = SettingHelper.CacheType.SolidFile }
	
	/**
	 * Any failure or a null listing yields an empty array, so no name then resolves to the asset
	 * path.
	 */
	private val allAssetFiles by lazy { try { AppHolder.get().assets.list("res") ?: emptyArray() } catch (ex: Throwable) { emptyArray() } }

	/**
	 * A parse failure is swallowed and not cached, so later calls retry parsing.
	 */
	private fun bitmapFromSvgAsset(_path: String, svgScale: Number, color: Int? = null): Bitmap? {
		var svg = mapSvg[_path]
		if (svg == null) {
			try {
				svg = SVG.getFromString(IO.StringFromAsset(_path))
				if (svg != null) mapSvg[_path] = svg
			} catch (ignore: Throwable) { }
		}
		
		return svg?.let { bitmapFromSvgString(it, svgScale, color) }
	}
	
	private fun bitmapFromSvgFile(_path: File, svgScale: Double, color: Int? = null): Bitmap? {
		var svg = mapSvg[_path.absolutePath]
		if (svg == null) {
			try {
				svg = SVG.getFromString(IO.StringFromFile(_path))
				if (svg != null) mapSvg[_path.absolutePath] = svg
			} catch (ignore: Throwable) { }
		}

		return svg?.let { bitmapFromSvgString(it, svgScale, color) }
	}
	
	/**
	 * A documentWidth or documentHeight of zero or less falls back to the viewBox size; a final
	 * width of zero or less returns null.
	 */
	fun bitmapFromSvgString(svg: SVG, svgScale: Number, color: Int? = null): Bitmap? {
		try {
			var scale = svgScale.toDouble()
			val width = if (svg.documentWidth > 0f) svg.documentWidth else svg.documentViewBox.width()
			val height = if (svg.documentHeight > 0f) svg.documentHeight else svg.documentViewBox.height()
			if (width > 0f) {
				// Scales above 4 are treated as a target pixel size: svgScale 100 on a 24x24
				// document gives round(100*0.8/24) = 3.
				if (scale > 4) {
					scale = Math.round(scale * 0.8 / (((width + height) / 2))).toDouble()
				}
				// The clamp catches small requests and large documents, e.g. scale 10 on a 200x200
				// document rounds to 0 and becomes 1.
				if (scale < 1) scale = 1.0
				// Rounded up, so a 24-unit width at scale 3 gives 72 pixels.
				val newWidth: Int = ceil(width * scale).toInt()
				val newHeight: Int = ceil(height * scale).toInt()
				val bitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_4444)
				val canvas = Canvas(bitmap)
				canvas.save()
				canvas.scale(scale.toFloat(), scale.toFloat())
				// The render rectangle uses unscaled document units; the canvas scale enlarges the
				// output.
				svg.renderToCanvas(canvas, RectF(0f, 0f, width, height))
				canvas.restore()
				
				// The canvas is passed along so tinting draws onto this bitmap, which createBitmap
				// made mutable.
				return bitmapWithColor(bitmap, color, canvas)
			}
		} catch (ex: Throwable) {
			ex.printStackTrace()
		}
		
		return null
	}
	
	/**
	 * With a null color the input comes back unchanged; otherwise every pixel's RGB becomes the
	 * color's RGB, and alpha is the source alpha scaled by the color's alpha.
	 */
	fun bitmapWithColor(newBM: Bitmap, color: Int? = null, canvas: Canvas? = null, forceCopy: Boolean = false): Bitmap {
		if (color != null) {
			// An immutable input, or forceCopy, draws into a new ARGB_8888 bitmap instead of the
			// input.
			val mutableBitmap = if (newBM.isMutable && !forceCopy) newBM else Bitmap.createBitmap(newBM.width, newBM.height, Bitmap.Config.ARGB_8888)
			// A supplied canvas replaces one over mutableBitmap, so it must be backed by that
			// bitmap for the tint to appear in the result.
			val cvs = canvas ?: Canvas(mutableBitmap)
			val paint = Paint()
			paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)
			paint.colorFilter = LightingColorFilter(0x000000, color)
			paint.alpha = Color.alpha(color)
			cvs.drawBitmap(newBM, 0f, 0f, paint)

			return mutableBitmap
		}
		
		return newBM
	}
	
	/**
	 * Resumes at once when a bitmap is returned directly, otherwise when the callback fires;
	 * getBitmapOrDownload calls the callback only on paths that return null.
	 */
	private suspend fun checkBitmapSuspended(name: String, svgScale: Number, color: Int?, immediate: Boolean = false, onlyFromCache: Boolean = false) = suspendCoroutine<Unit> { c -> getBitmapOrDownload(name, svgScale, color, immediate, onlyFromCache) { c.resume(Unit) }?.let { c.resume(Unit) } }
	
	/**
	 * Low-priority load with default scale and no color; the result is only cached.
	 */
	fun checkBitmap(name: String) {
		getBitmapOrDownload(name, immediate = false) { }
	}
	
	/**
	 * Downloads from getUrl into internal storage when the file is missing, then caches the
	 * typeface.
	 */
	fun checkTypeface(name: String) {
		if (FontCache.Get(name) == null) {
			val file = IO.FileFromInternalStoreAndName("resources", name)
			if (!file.exists()) {
				IO.FileFromUrl(file, getUrl(name))
			}
			
			val typeface = try { Typeface.createFromFile(file) } catch (ex: Exception) { ex.printStackTrace(); null }
			if (typeface != null) FontCache.saveToMap(name, typeface)
			
			// An unreadable file is deleted so the next call downloads it again.
			if (typeface == null && file.exists()) file.delete()
		}
	}
	
	fun checkUpdates() = BaseApp.launch {
		// Skips if the resource request is already running.
		if (requestResources.hasRequest()) return@launch

		try {
			// The cache read and the network request both start before either is awaited, so they
			// run concurrently.
			val oldData = getAsync(requestResources.cacheStorage)
			val result = requestResources.sendAsync()
			
			val cache = oldData.await()
			val resources = result.await()
			
			// Nothing is evicted without both an old cached list and a successful fresh result.
			if (cache != null && resources.isOk) {
				// Clearing makes the next getUrl rebuild versions from the cached resource list.
				synchronized(mapVersions) { mapVersions.clear() }
				
				val oldItems = cache.getItemsArray("key", null, false, "items", "{index}")
				// A result that is not DataResultDynamic throws here and is logged below; keys
				// missing from the fresh list also count as changed, since their null version
				// differs.
				val newResources = (resources.data as? DataResultDynamic)!!.createMapKeyString("key", "items", null)

				// keys whose version differs between the cached and the fresh list
				oldItems
				.mapNotNull { item ->
					item.getString("", "key").let { key -> if (newResources[key]?.getLong(null, "version") == item.getLong(null, "version")) null else key }
				}
					.takeIf { it.isNotEmpty() }
					?.let { changedKeys ->
					ImageLoader.getMemCacheKeys()
							.toList()
							.let { currentMemKeys -> changedKeys.forEach { key -> currentMemKeys.filter { it.startsWith("${key}_") }.forEach(ImageLoader::removeBitmapFromMemCache) } }
				}
			}
		} catch (ex: Throwable) {
			Logger.send("ErrorResources", ex)
		}
	}
	
	private var isFirstLaunch = true
	/**
	 * Does nothing until setNotFirstLaunch has been called.
	 */
	fun checkUpdatesIfNeed() {
		if (!isFirstLaunch) {
			checkUpdates()
		}
	}
	
	@JvmOverloads
	fun getBitmap(name: String, svgScale: Number = 1.0, color: Int? = null) = getBitmapOrDownload(name, svgScale, color) {
		if (it != null) sendEvent(eventOnLoadBitmap, name)
	}
	
	fun getBitmapFromMemory(name: String, svgScale: Number = 1.0, color: Int? = null) = ImageLoader.getBitmapFromMemCache(getBitmapKey(name, svgScale, color))
	
	/**
	 * For example "icon", 1.0, null gives "icon_1.0_null", while scale 1 gives the separate key
	 * "icon_1_null".
	 */
	fun getBitmapKey(name: String, svgScale: Number = 1.0, color: Int? = null) = "${name}_${svgScale}_${color}"
	
	fun getBitmapOrDownload(name: String, svgScale: Number = 1.0, color: Int? = null, immediate: Boolean = true, onlyFromCache: Boolean = false, callback: (Bitmap?) -> Unit): Bitmap? {
		val key = getBitmapKey(name, svgScale, color)
		// Recording happens before the cache lookup, so cache hits are saved too.
		if (isCheckFirstNeededResources) {
			val resource = DataResource(name, svgScale, color)
			synchronized(listOfFirstNeededResources) { if (!listOfFirstNeededResources.contains(resource)) listOfFirstNeededResources.add(resource) }
		}
		
		// A memory hit returns without invoking the callback.
		ImageLoader.getBitmapFromMemCache(key)?.let { return it }

		var mode = 0
		// Mode 1 for numeric names, 2 for the "R.drawable" prefix, 3 for names listed in the res
		// assets; 0 falls through to the remote load.
		name.toIntOrNull()?.let { mode = 1 } ?: run { if (name.startsWith("R.drawable")) mode = 2 else if (name in allAssetFiles) mode = 3 }
		
		
		when (mode) {
			1 -> { // Resource
				return try {
					// A null decode reports null through the callback and returns null, as does
					// any exception.
					bitmapWithColor(BitmapFactory.decodeResource(AppHolder.get().resources, name.toInt()) ?: run { callback(null); return null }, color).also { bitmap ->
						ImageLoader.addBitmapToMemoryCache(key, bitmap)
					}
				} catch (ex: Throwable) { callback(null); null }
			}

			2 -> { // Old Resource
				// The "R.drawable." prefix is stripped and the rest is looked up as a drawable
				// name in the app package.
				val identifier = AppHolder.get().resources.getIdentifier(name.replace("R.drawable.", ""), "drawable", AppHolder.get().packageName)
				return try {
					bitmapWithColor(BitmapFactory.decodeResource(AppHolder.get().resources, identifier) ?: run { callback(null); return null }, color).let { bitmap ->
						ImageLoader.addBitmapToMemoryCache(key, bitmap)
						bitmap
					}
				} catch (ex: Throwable) { callback(null); return null }
			}

			3 -> { // Asset
				// SVG assets are recognised by the "_svg" suffix and rasterised via the parsed-SVG
				// cache; other assets are decoded as bitmaps.
				return (if (isSvg(name)) bitmapFromSvgAsset("res/${name}", svgScale, color) else IO.BitmapFromAsset("res/${name}"))?.let { bitmap -> bitmapWithColor(bitmap, color).also {
					ImageLoader.addBitmapToMemoryCache(key, it) } } ?: run { callback(null); null }
			}
		}
		
		
		var isUrl = false
		// Names containing "/" are URLs passed through ImageLoader.replaceUrl; all others go
		// through getUrl.
		val url = name.contains("/").let {
			isUrl = it
			if (it) ImageLoader.replaceUrl(name) else getUrl(name)
		}

		// Glide's memory cache is skipped because results are kept in ImageLoader's cache under
		// the helper's own key; only non-URL names get a fixed signature.
		val request = ImageLoader.requestManager().`as`(ResourceResult::class.java)
				.skipMemoryCache(true)
				.dontAnimate()
				.let { if (isUrl) it else it.signature(SolidObjectKey(name, 0L)) }
				.priority(if (immediate) Priority.IMMEDIATE else Priority.LOW)
		
				.set(scaleOption, svgScale.toDouble())
				.let { if (color != null) it.set(colorOption, color) else it }
				.set(nameOption, name)

		// Ensures the callback runs at most once; a repeated delivery is only logged.
		val called = AtomicBoolean(false)
		try {
			request
					.load(Uri.parse(url))
					.onlyRetrieveFromCache(onlyFromCache)
					.into(object : CustomTarget<ResourceResult>() {
						override fun onResourceReady(resource: ResourceResult, transition: Transition<in ResourceResult>?) {
							val bitmap = resource.bitmap
							// The memory cache is updated even on a repeated delivery.
							ImageLoader.addBitmapToMemoryCache(key, bitmap)
							if (called.compareAndSet(false, true)) callback(bitmap)
							else Logger.send("ErrorResource", "double callback $url", "")
						}
						
						override fun onLoadFailed(errorDrawable: Drawable?) {
							if (called.compareAndSet(false, true)) callback(null)
							else Logger.send("ErrorResource", "double error callback $url", "")
						}
						
						// Clearing is ignored; the bitmap stays in the memory cache.
						override fun onLoadCleared(placeholder: Drawable?) { }
					})
		} catch (ex: Throwable) {
			// A synchronous failure starting the request reports null.
			callback(null)
		}
		
		// Always null on the remote path; the bitmap arrives only through the callback.
		return null
	}

	fun getPreloadFirstNeededResourcesTask(): Job {
		// Loads each saved resource one after another on the IO dispatcher, from cache only, so
		// nothing is downloaded.
		return GlobalScope.launch(Dispatchers.IO) {
			try {
				(storageFirstNeededResources.get()?.clone() as? List<DataResource> ?: return@launch).forEach { checkBitmapSuspended(it.name, it.svgScale, it.color, true, true) }
			} catch (ex: Throwable) { Logger.send("ErrorResource", ex) }
		}
	}

	fun getUrl(name: String): String {
		val version = synchronized(mapVersions) {
			// Rebuilt only when empty; with no cached list it stays empty and the rebuild is
			// retried on the next call.
			if (mapVersions.isEmpty()) {
				requestResources.cacheData?.itterate("items") { obj ->
					obj.string("key")?.let { key -> obj.long_("version")?.let { version -> mapVersions[key] = version } }
				}
			}
			mapVersions[name]
		}
		
		// For example "logo" with version 7 gets "?version2=7"; a key with no known version gets
		// no query.
		return "https://api.app.example/api/directory/app-resource/${name}${version?.let { "?version2=${it}" } ?: ""}"
	}
	
	fun isSvg(name: String) = name.endsWith("_svg")
	
	/**
	 * Returns null when no cached resource list exists.
	 */
	fun searchResource(key: String) = requestResources.cacheData?.searchItem("items") { obj, _ -> obj.string("key") == key }
	
	fun setNotFirstLaunch() { isFirstLaunch = false }
	
	fun startCheckFirstNeededResources() {
		// Clearing comes before enabling, so the recorded list holds only requests made after this
		// call.
		synchronized(listOfFirstNeededResources) { listOfFirstNeededResources.clear() }
		isCheckFirstNeededResources = true
	}
	
	fun stopCheckFirstNeededResources() {
		// Saves only if recording was active; the list is copied under its lock.
		if (isCheckFirstNeededResources) {
			isCheckFirstNeededResources = false
			storageFirstNeededResources.save(synchronized(listOfFirstNeededResources) { ArrayList(listOfFirstNeededResources) })
		}
	}
}
