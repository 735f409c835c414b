/*
 * Shows picked images in a grid backed by `list`, keeping a trailing empty entry as the add slot
 * while room remains. An action or a tap on an empty entry opens a file pick. The result passes
 * through listener.onItemAdded, after an upload when uploadToServer is set. On success it is
 * inserted before the add slot or, at maxItems, written into the tapped entry. Deletion first asks
 * listener.onItemDeleted, and each successful change refreshes the grid and calls onChange.
 */
package com.session.core.utils.imageselector

import android.content.Context
import com.session.core.activity.gallery.DataGallery
import com.session.core.extensions.getMeasureSize
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.hideProgress
import com.session.core.extensions.showProgress
import com.session.core.utils.CoreStarter
import com.session.core.utils.PickFileHelper
import com.session.core.utils.PickFileParamsBuilder
import com.session.core.utils.pickFile
import com.garraria.RealSizes
import com.garraria.io.IO
import com.garraria.recycle.UIArrayRecycle
import kotlin.math.ceil

class UIImageSelector(context: Context, private val settings: ImageSelectorSettings) : UIArrayRecycle(context) {
	companion object {
		const val ActionAddOrDelete = "ActionImageSelectorAddOrDelete"
	}
	
	var onChange: ((UIImageSelector) -> Unit)? = null
	
	var listener: IImageSelectorOnChangeListener = object : IImageSelectorOnChangeListener {}
	private var list = arrayListOf<DataItemImageSelector>()
	private val listPhotos = this
	
	private fun performAddImage(selector: DataItemImageSelector) {
		val builder = PickFileParamsBuilder.create(true, settings.withVideo).gallery(true,
			settings.withVideo).maxDimension(settings.maxDimension)
		settings.cropType?.let { builder.editor(it) }

		listPhotos.pickFile(builder.resultFile { file ->
			if (settings.uploadToServer) {
				showProgress()
				PickFileHelper.uploadPickedFile(file) {
					listener.onItemAdded(it.url, it.key) { id, success ->
						if (it.url != null && success) {
							// Below maxItems the new entry goes before the trailing add slot: with
							// maxItems 3, [empty] becomes [new, empty]; at [a, b, empty] the size
							// equals 3, so the tapped slot is filled instead.
							if (list.size < settings.maxItems) {
								val adapterSelector = DataItemImageSelector(file, settings.cellAspect)
								adapterSelector.url = it.url
								adapterSelector.itemId = id
								list.add(list.size - 1, adapterSelector)
							} else {
								selector.data = file
								selector.url = it.url
								selector.itemId = id
							}
							listPhotos.refresh()
							onChange?.invoke(this)
						}
					}
					// Runs as soon as onItemAdded returns, whether or not its callback has fired
					// or succeeded.
					hideProgress()
				}
			} else {
				listener.onItemAdded(null, null) { id, success ->
					if (success) {
						if (list.size < settings.maxItems) {
							val adapterSelector = DataItemImageSelector(file, settings.cellAspect)
							list.add(list.size - 1, adapterSelector)
						} else {
							selector.data = file
							selector.url = null
							selector.itemId = null
						}
						listPhotos.refresh()
						onChange?.invoke(this)
					}
				}
			}
		})
	}
	
	fun addImages(images: List<DataItemImageSelector>) {
		images.forEach {
			// While below maxItems, insert before the add slot; otherwise overwrite the last entry
			// only when it has neither data nor a url, and drop any further images.
			if (list.size < settings.maxItems) list.add(list.size - 1, it)
			else if (list.lastOrNull()?.let { last -> last.data == null && last.url.isNullOrBlank() } == true) list[list.lastIndex] = it
		}
		listPhotos.refresh()
	}
	
	init {
		isScrollContainer = false
		clipToPadding = false
		clipChildren = false
		setPadding(settings.sideMargins, 0, settings.sideMargins, 0)
		setGrid(settings.maxGrid)
		if (list.size < settings.maxItems)
			list.add(DataItemImageSelector(null, settings.cellAspect))
		setActionListener(ActionAddOrDelete) { view, index, data ->
			(data as? DataItemImageSelector)?.let { selector ->
				if (selector.data != null || selector.url != null)
					listener.onItemDeleted(selector.itemId) { success ->
						if (success) {
							// At the last possible index the entry is cleared in place to become
							// the add slot: with maxItems 3, deleting c in [a, b, c] gives [a, b,
							// empty]. Elsewhere the entry is removed and an add slot is appended
							// if needed: deleting a gives [b, c, empty].
							if (index == settings.maxItems - 1) {
								selector.data = null
								selector.url = null
							} else {
								list.remove(selector)
								// keep an empty "add" slot at the end
								list.getOrNull(list.lastIndex)?.let {
									if (!it.isEmpty()) list.add(
										DataItemImageSelector(
											null,
											settings.cellAspect
										)
									)
								}
							}
							refresh()
							onChange?.invoke(this)
						}
					}
				else performAddImage(selector)
			}
		}
		setOnItemClick { _, index, data ->
			(data as? DataItemImageSelector)?.let { selector ->
				val data = selector.data
				// Local video files open the player; other files and url-only entries open the
				// gallery.
				if (data != null) {
					if (PickFileHelper.isVideo(data)) CoreStarter.Video(context, data.path)
					else CoreStarter.Gallery(context, DataGallery(data.path))
				} else if (selector.url != null) {
					CoreStarter.Gallery(context, DataGallery(selector.url!!))

				} else if (list.size <= settings.maxItems)
					performAddImage(selector)
			}
		}
		adapter = list
	}
	
	/**
	 * Returns null when the index is out of range or JPG encoding throws.
	 */
	fun getBase64Image(index: Int): String? = list.getOrNull(index)?.let {
		try {
			IO.BitmapToJPGString(it.data?.bitmap)
		} catch (ex: Throwable) {
			null
		}
	}
	
	/**
	 * Keeps only entries with local data, so url-only entries are left out.
	 */
	fun getList() = list.filter { it.data != null }
	
	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		// Height is rows times h, with rows = ceil(entries / maxGrid) and h derived from the
		// column width and cellAspect: 3 entries in 2 columns give 2 rows.
		val w = getMeasureSize(widthMeasureSpec) / settings.maxGrid
		val h = (w - RealSizes.d12) / settings.cellAspect + RealSizes.d12
		
		super.onMeasure(widthMeasureSpec,
			getMeasureSpec((ceil(adapter.size.toDouble() / settings.maxGrid) * h).toInt()))
	}

	/**
	 * The defaults report success at once, and adding passes a null id.
	 */
	interface IImageSelectorOnChangeListener {
		fun onItemDeleted(itemId: Int?, callback: (Boolean) -> Unit) {
			callback.invoke(true)
		}
		fun onItemAdded(url: String?, key: String?, callback: (Int?, Boolean) -> Unit) {
			callback.invoke(null, true)
		}
	}
}
