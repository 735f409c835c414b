/*
 * Builds a post header row for a recycled list: setData turns a DataPost into an ordered list of
 * DataItemSmall rows and passes it to UIItemSmall's setData. The rows are the title drawer, then
 * either one attachment view or a gallery panel, then attachment panels, then the title text and a
 * status badge. Gallery panels and single-file views are taken from the activity's mapViewCache,
 * which is keyed by view class, and onRecycle puts them back. handle reads the lateinit post, so
 * setData must run before any moderation event arrives.
 */
package com.session.posts.ui

import android.content.Context
import android.view.View

import com.session.core.data.DataPost
import com.session.core.extensions.click
import com.session.core.extensions.getDisplayWidth
import com.session.core.extensions.removeFromParent
import com.session.core.interfaces.IModerateReceiptHelper
import com.session.core.interfaces.IUIItemAttach
import com.session.core.interfaces.ItemAttachLocation
import com.session.core.ui.UIItemSmall
import com.session.core.ui.UIItemSmall.DataItemSmall
import com.session.core.utils.Tests
import com.session.posts.DataPostFileSlideType
import com.session.posts.data.DataItemPostTitle
import com.session.posts.createView
import com.session.posts.getAttaches
import com.session.posts.getFitAspect
import com.session.posts.getFullScreenGallery
import com.session.posts.getImageUrl
import com.session.posts.getPostGallery
import com.session.posts.getSlideType
import com.session.posts.isCheque
import com.garraria.AbstractActivity
import com.garraria.EventsUtils
import com.garraria.RealSizes
import com.garraria.modules.Helpers
import com.garraria.shorts.bind
import com.garraria.shorts.unbind
import com.garraria.updater.ListVisualizer

import java.util.HashSet

class UIItemPostTitle(context: Context): UIItemSmall(context), 
	ListVisualizer.DataBinder<DataItemPostTitle>, 
	ListVisualizer.ItemView<DataItemPostTitle>, 
	ListVisualizer.Recyclable<DataItemPostTitle>,
	EventsUtils.EventHandler
{
	private var isCheck = false
	// The title row and the status badge are drawn by these drawers; handle reuses statusDrawer to
	// change the badge text in place.
	private val titleDrawer = SmallDrawerPostTitle(this)
	private val statusDrawer = StatusBadgeItemDrawer(this)

	internal lateinit var post: DataPost

	// These hold the borrowed media view for the current post so that onRecycle can return it to
	// the activity cache.
	private var uiFile: IUIItemAttach? = null
	private var uiGallery: UIPanelPostGallery? = null

	init {
		setSpaceHeight(RealSizes.d7)

		backgroundDrawer.setHighlightColor(null)

		setPaddingBottomText(0)
		setHasDivider(false)

		click { }
	}

	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		bind()
	}

	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()
		unbind()
	}

	// Each field is nulled before cleanup, so a second recycle does nothing; if the context is not
	// an AbstractActivity, the view is only detached and cleaned, not cached.
	override fun onRecycle() {

		uiGallery?.also { ui->
			uiGallery = null
			ui.clean()
			ui.removeFromParent()
			// park the view in the activity's view cache for reuse
			val activity = context as? AbstractActivity
			// The set for this view class is created on first use, so later lookups in setData
			// find it.
			val cache = activity?.let { act ->
				act.mapViewCache[ui.javaClass] as? HashSet<Any>
					?: HashSet<Any>().also { act.mapViewCache[ui.javaClass] = it }
			}
			cache?.add(ui)
		}

		uiFile?.also{ ui ->
			uiFile = null
			val view = ui as View
			view.removeFromParent()
			val activity = context as? AbstractActivity
			val cache = activity?.let { act ->
				act.mapViewCache[view.javaClass] as? HashSet<Any>
					?: HashSet<Any>().also { act.mapViewCache[view.javaClass] = it }
			}
			cache?.add(view)
			ui.clean()
		}
	}



	// buffered data
	var hasTitleText = true
	private val helperModerate = Helpers.get(IModerateReceiptHelper::class.java)

	override fun changeData(data: DataItemPostTitle){
		setData(0, data)
	}

	override fun handle(event: Int, data: Any?) {
		when (event){
			IModerateReceiptHelper.eventModeration -> {
				// The helper's replaced name wins over the kickbacks name; if both are null, the
				// badge keeps its old text.
				var statusName = helperModerate?.getReplacedStatusName(post) ?: post.kickbacks?.status_name

				if(statusName != null){
					statusDrawer.setData(statusName)
					invalidate()
				}
			}
		}
	}

	// Rows are added in display order, and the whole list replaces the item's content in one call
	// at the end.
	fun setData(post: DataPost){
		this.post = post

		setPaddingTopText(RealSizes.d0)

		val dataItems = arrayListOf<DataItemSmall>()

		titleDrawer.setData(post)

		DataItemSmall().also { dataItemSmall ->
			dataItemSmall.dataItemSmallDrawer = titleDrawer
			dataItems.add(dataItemSmall)
		}

		val galleryList = post.files?.getPostGallery()

		// the first cheque file marks the post; a text cheque without preview borrows an image url
		this.isCheck = galleryList?.firstOrNull { it.isCheque() }
			?.also {
				if (it.preview_src == null && it.type?.startsWith("text") == true) {
					(galleryList.lastOrNull()?.getImageUrl() ?: galleryList.getOrNull(1)?.getImageUrl())?.also { url->
						it.preview_src = url
					}
				}
			} != null

		// Both small previews are attached to the first gallery file only.
		post.small_preview?.also {
			galleryList?.firstOrNull()?.previewBase64 = it
		}
		post.small_preview_box?.also {
			galleryList?.firstOrNull()?.previewBase64Square = it
		}

		if (galleryList?.isNotEmpty() == true){

			if(galleryList.size == 1) {

				val file = galleryList[0]
				val fitAspect = file.getFitAspect()
				// For example, a display 1080 wide and fitAspect 0.75 reserve a 810-pixel-high
				// row.
				val imageHeight = (getDisplayWidth() * fitAspect).toInt()

				val single = file.createView(context)
				uiFile = single
				single.setFile(post, file, ItemAttachLocation.PostSingle, fitAspect)

				DataItemSmall().also { dataItem ->
					dataItem.customView = single as View
					dataItem.paddingTop = 0
					dataItem.customViewHeight = imageHeight
					dataItems.add(dataItem)
				}

			}
			else {

				// reuse a gallery panel from the activity's view cache when possible
				val cached: Any? = try {
					val activity = context as? AbstractActivity
					val cache = activity?.let { act ->
						act.mapViewCache[UIPanelPostGallery::class.java] as? HashSet<Any>
							?: HashSet<Any>().also { act.mapViewCache[UIPanelPostGallery::class.java] = it }
					}
					// A cached panel is removed from the set before use so that two items never
					// share one; any exception leaves cached null and a new panel is built.
					cache?.elementAtOrNull(0)?.also { element -> cache.remove(element) }
				} catch (e: Throwable) {
					null
				}
				val ui = cached as UIPanelPostGallery? ?: UIPanelPostGallery(context)
				uiGallery = ui
				ui.setFiles(post, galleryList, ItemAttachLocation.PostGallery, null)

				DataItemSmall().also { dataItem ->
					dataItem.customView = ui
					dataItem.paddingTop = 0
					dataItem.customViewHeight = ui.calculatedHeight
					dataItems.add(dataItem)
				}

			}

		}

		// Only the first image attachment gets a panel; later images are just counted. Example:
		// three image attachments give one panel, and setupGallery is called at counts 2 and 3
		// with the full-screen gallery size, or with the counter when that is null.
		var prevAvaInfo: PostAttachView? = null
		var imagesCounter = 0

		post.files?.getAttaches()?.forEach{ file ->

			if (file.getSlideType() == DataPostFileSlideType.Image) {
				if (prevAvaInfo == null){
					prevAvaInfo = PostAttachView.Create(context).also { panelView ->

						panelView.setData(post, file)

						DataItemSmall().also { dataItem ->
							dataItem.customView = panelView
							dataItems.add(dataItem)
						}

					}

				}
				imagesCounter ++
			}
			else {
				DataItemSmall().also { dataItem ->
					dataItem.customView = PostAttachView.Create(context).also { panelView ->
						panelView.setData(post, file)
					}
					dataItems.add(dataItem)
				}
			}

			// Non-image attachments each get their own panel and never touch the image counter.
			if (imagesCounter > 1 && prevAvaInfo != null){
				val galleryItems = post.files?.getFullScreenGallery()

				val countPhotos = galleryItems?.size ?: imagesCounter
				
				prevAvaInfo?.setupGallery(countPhotos)
			}

		}


		// When hasTitleText is false, both the title text and the status badge are skipped.
		if (hasTitleText){

			val post  = this.post

			DataItemSmall().also{
				it.paddingTop = RealSizes.d8
				it.fontsize = 20
				it.fonttypeface = "OpenSans-SemiBold.ttf"
				it.text = post.title

				dataItems.add(it)
			}

			if(Tests.PostAllFileAndAddon){
				post.kickbacks = post.kickbacks ?: DataPost.DataPostKickbacks().also{
					it.status_id = 2
					it.status_name = "В ОЖИДАНИИ"
				}
			}


			// status id 1 shows no status badge
			var statusName = if(post.kickbacks?.status_id == 1)
				null
			else helperModerate?.getReplacedStatusName(post) ?: post.kickbacks?.status_name

			if(statusName != null){
				DataItemSmall().also{
					it.paddingTop = RealSizes.d10
					statusDrawer.setData(statusName)
					it.dataItemSmallDrawer = statusDrawer

					dataItems.add(it)
				}
			}
		}

		// The first argument hides the author header when is_show_author is false.
		setData(!post.is_show_author, null, null, null, dataItems, false)
	}

	// The position is ignored; only the wrapped post is used.
	override fun setData(position: Int, data: DataItemPostTitle) {
		setData(data.post)
	}
	override fun actualizeData(data: DataItemPostTitle) {

	}
}
