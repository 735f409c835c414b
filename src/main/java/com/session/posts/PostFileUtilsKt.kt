/*
 * Sorts post attachments into slide types (image, image with preview, cheque, video, audio,
 * document) and builds everything else on that result: group filters for attachment and gallery
 * lists, aspect ratios, icons, colors, titles, preview URLs, attach views and click handlers.
 * getSlideType is the root that the other extensions call. When Tests.PostAllFileAndAddon is set,
 * the group filters pass every file. createView reuses views from the activity's cache before
 * making new ones. Click handling and createPostGallery both build full-screen galleries from the
 * post's plain Image slides only.
 */
package com.session.posts

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import com.session.core.runUrl
import com.session.core.toContent
import com.session.core.activity.gallery.DataGallery
import com.session.core.data.DataPost
import com.session.core.data.DataPosts.DataPostFile
import com.session.core.extensions.getStr
import com.session.core.extensions.isImageUrl
import com.session.core.interfaces.IAudioHelper
import com.session.core.interfaces.getExoPlayer
import com.session.core.interfaces.getExoPlayerOpt
import com.session.core.interfaces.IUIItemAttach
import com.session.core.interfaces.Param
import com.session.core.utils.CoreStarter
import com.session.core.utils.Tests
import com.session.posts.ui.BaseUIItemPostAttach
import com.session.posts.ui.UIItemPostAttachCheque
import com.session.posts.ui.UIItemPostAttachImage
import com.garraria.AbstractActivity
import com.garraria.image.ResourceBitmaps
import com.garraria.modules.Helpers
import java.util.Locale

/**
 * Attachments are files with no group; the test flag lets every file through.
 */
fun List<DataPostFile>.getAttaches() =
    filter { Tests.PostAllFileAndAddon || it.group == null }

/**
 * The feed takes groups 1 and 2, while getPostGallery takes 1 and 3, so group 1 files show in
 * both.
 */
fun List<DataPostFile>.getFeedGallery() =
    filter { Tests.PostAllFileAndAddon || it.group == 1 || it.group == 2 }

fun List<DataPostFile>.getPostGallery() =
    filter { Tests.PostAllFileAndAddon || it.group == 1 || it.group == 3 }

fun List<DataPostFile>.getPostGallery(group: Int) =
    filter { Tests.PostAllFileAndAddon || it.group == group }

/**
 * Keeps only plain Image slides, so image files that have a preview (ChequeImage) are left out,
 * and gallery positions are indexes into this filtered list.
 */
fun List<DataPostFile>.getFullScreenGallery() =
    filter { it.getSlideType() == DataPostFileSlideType.Image }

fun DataPostFile.isCheque() =
    getSlideType() == DataPostFileSlideType.Cheque || getSlideType() == DataPostFileSlideType.ChequeImage

fun DataPostFile.isPlayableVideoSlide() =
    getExoPlayerOpt() != null && getSlideType() == DataPostFileSlideType.Video

fun DataPostFile.createView(context: Context) : IUIItemAttach {
    // Order matters: playable video first, then cheque, and every other type, including documents,
    // audio and videos without a player, falls back to the image view.
    if(isPlayableVideoSlide())
        return getExoPlayer().getFromCacheOrCreateVideoPlayer(context)

    if(isCheque())
        return context.takeCached(UIItemPostAttachCheque::class.java) ?: UIItemPostAttachCheque(context)

    return context.takeCached(UIItemPostAttachImage::class.java) ?: UIItemPostAttachImage(context)
}

/* POST  FILE SLIDE EXTENSION */

fun DataPostFile.getFitAspect() : Double {
    // Example: width 400 and height 300 gives 0.75; a missing width or height also gives 0.75.
    var aspect = when(getSlideType()) {
        DataPostFileSlideType.Cheque,
        DataPostFileSlideType.ChequeImage -> 0.75
        else -> {
            val height = height;
            val width = width;
            when {
                width == null || height == null -> 0.75
                else -> (height.toDouble() / width.toDouble())
            }
        }
    }

    // Clamped to the range 0.1 to 2.0, so a 1000 wide, 50 high file gives 0.05, which becomes 0.1.
    if(aspect < 0.1)
        aspect = 0.1

    if(aspect > 2.0)
        aspect = 2.0

    return aspect
}

/**
 * Averages the items' clamped aspects, so 0.5 and 1.5 give 1.0; any cheque forces 0.75, and an
 * empty list also gives 0.75.
 */
fun List<DataPostFile>.getFitAspect(): Double {
    var isCheque = false
    val aspect = sumOf { item ->
        isCheque = isCheque || item.isCheque()
        item.getFitAspect()
    }
    return if(isCheque) .75
    else if(isNotEmpty()) aspect / size
    else 0.75
}

/**
 * When view is true, an Image that has a link opens that link instead of the gallery.
 */
fun DataPostFile.getOnClickListener(context: Context, post: DataPost, view: Boolean): View.OnClickListener {
    // The slide type is fixed when the listener is built; the file's fields are read again on each
    // click.
    val slideType = getSlideType()
    return View.OnClickListener {
        val post_id = post.order?.id
        val store_id = post.order?.store_id
        val link = link
        val src = src

        when(slideType) {
            DataPostFileSlideType.Document ->
                if(link != null) runUrl(link)
                else CoreStarter.Open(context, src ?: "", null)
            DataPostFileSlideType.Video ->
                if(link != null) runUrl(link)
                else CoreStarter.Video(context, src ?: "")
            DataPostFileSlideType.Image -> {
                if(view && link != null) runUrl(link)
                else {
                    // If the post has no files, the click opens nothing.
                    val images = post.files?.getFullScreenGallery()
                    if (images != null) {
                        val arr = ArrayList(images.map { it.src ?: "" })
                        val titles = ArrayList<CharSequence>(images.map { it.title ?: "" })
                        val links = ArrayList(images.map { it.link })

                        // Nulls were turned into "" in arr, so a null src gives -1 here and falls
                        // back to a gallery of one image; with duplicate URLs the first match
                        // wins.
                        val num = arr.indexOf(src)
                        if (num == -1)
                            CoreStarter.Gallery(context, DataGallery(src ?: ""))
                        else
                            CoreStarter.Gallery(context, DataGallery(num, arr, titles, links))
                    }
                }
            }
            DataPostFileSlideType.Audio -> {
                // With no IAudioHelper registered, the ?. chain makes the click do nothing.
                if(link != null) runUrl(link)
                else Helpers.get(IAudioHelper::class.java)
                    ?.createPlayer(context, Param(getStr("audio_title"), title, null, src))
                    ?.toContent()
            }
            DataPostFileSlideType.Cheque, DataPostFileSlideType.ChequeImage -> {
                // Cheque priority: an image src, then the shop order path (needs both ids), then
                // link, then preview_src.
                if(type?.startsWith("image") == true && src != null)
                    runUrl(src)
                else if(post_id != null && store_id != null)
                    runUrl("/shop/$store_id/order/${post_id}")
                else if (link != null)
                    runUrl(link)
                else
                    preview_src?.let { runUrl(it) }
            }
        }
    }
}

fun DataPostFile.getTypeBitmap(): Bitmap = ResourceBitmaps.get(
    when(getSlideType()) {
        DataPostFileSlideType.Image -> PostDrawables.post_attach_gallery
        DataPostFileSlideType.Video -> PostDrawables.post_attach_video
        DataPostFileSlideType.Audio -> PostDrawables.post_attach_audio
        else -> PostDrawables.post_attach_doc
    }
)

// ARGB color per attachment type
fun DataPostFile.getTypeColor() = when(getSlideType()) {
    DataPostFileSlideType.Image -> 0xFF00D656.toInt()
    DataPostFileSlideType.Video -> 0xFFFF5274.toInt()
    DataPostFileSlideType.Audio -> 0xFFC83FF1.toInt()
    else -> 0xFF00AAFF.toInt()
}

/**
 * Upper-cased with the device's default locale.
 */
fun DataPostFile.getTypeTitle() = getStr(when(getSlideType()) {
    DataPostFileSlideType.Image -> "post_attach_image"
    DataPostFileSlideType.Video -> "post_attach_video"
    DataPostFileSlideType.Audio -> "post_attach_audio"
    else -> "post_attach_doc"
}).uppercase(Locale.getDefault())

/**
 * preview_src wins for any type; without it only Image and ChequeImage fall back to src.
 */
fun DataPostFile.getImageUrl() = preview_src ?: when(getSlideType()) {
    DataPostFileSlideType.Image,
    DataPostFileSlideType.ChequeImage -> src
    else -> null
}

/**
 * The title "check" beats any type; "image/png" with no preview gives Image, and with a preview
 * gives ChequeImage; a null or unmatched type gives Document.
 */
fun DataPostFile.getSlideType() = when {
    title == "check" -> DataPostFileSlideType.Cheque
    type?.startsWith("image") == true -> when (preview_src) {
        null -> DataPostFileSlideType.Image
        else -> DataPostFileSlideType.ChequeImage
    }
    type?.startsWith("video") == true -> DataPostFileSlideType.Video
    type?.startsWith("audio") == true -> DataPostFileSlideType.Audio
    else -> DataPostFileSlideType.Document
}

/**
 * Non-image URLs give null; otherwise this URL is put at position 0 with an empty title and null
 * link, ahead of the post's Image slides, so it can appear twice if the post already holds it.
 */
fun String.createPostGallery(post: DataPost) : DataGallery? {
    if(!isImageUrl())
        return null

    val images = (post.files?.getFullScreenGallery())
    val src = ArrayList(images?.map { it.src ?: "" } ?: arrayListOf())
    val title = ArrayList<CharSequence>(images?.map { it.title ?: "" } ?: arrayListOf())
    val link = ArrayList(images?.map { it.link } ?: arrayListOf())

    src.add(0, this)
    title.add(0, "")
    link.add(0, null)

    return DataGallery(0, src, title, link)
}

// Takes a reusable attach view of the given class from the activity's view cache, if one is there.
private fun <T : BaseUIItemPostAttach> Context.takeCached(clazz: Class<T>) =
    runCatching {
        // On a context that is not an AbstractActivity the cast throws, runCatching turns that
        // into null, and the caller builds a new view.
        val activity = this as AbstractActivity
        // On first use for a class, an empty set is created and stored in the cache.
        val set = activity.mapViewCache[clazz] as? HashSet<T>
            ?: HashSet<T>().also { activity.mapViewCache[clazz] = it }

        // The view is removed before it is returned, so the same instance is not handed out twice.
        set.elementAtOrNull(0)?.let {
            set.remove(it)
            it
        }
    }.getOrNull()
