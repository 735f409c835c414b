/*
 * Shows a post as a square video tile inside a list and routes taps either to moderation or to the
 * player. The post decorations are painted on top of the video: the player calls the drawer's
 * onDraw through its overlay hook. setData builds the player's configuration from the post's video
 * file and then hands the same data to the drawer. When AppFlags.HLSVideo is on, each data
 * callback is logged under the player's tag and view id.
 */
package com.session.posts.ui

import android.annotation.SuppressLint
import android.content.Context
import com.session.core.extensions.click
import com.session.core.extensions.sendReferal
import com.session.core.interfaces.BaseUIVideoPlayer
import com.session.core.interfaces.DataItemPostSmallVideo
import com.session.core.interfaces.DataVideoPlayer
import com.session.core.interfaces.IModerateReceiptHelper
import com.session.core.interfaces.ModerateReceiptStatus
import com.session.core.interfaces.VideoQuality
import com.session.core.interfaces.exoPlayer
import com.session.core.runUrl
import com.session.core.utils.CropType
import com.session.posts.api.PostsApi
import com.garraria.AppFlags
import com.garraria.ThreadTransanction
import com.garraria.image.ImageQualitySettings
import com.garraria.image.createImageUrl
import com.garraria.modules.Helpers
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem

@SuppressLint("ResourceType")
class UIItemPostSmallVideo(context: Context) : BaseViewItem<DataItemPostSmallVideo>(context) {
    private val uiVideo: BaseUIVideoPlayer = exoPlayer.createVideoPlayer(context)
    /**
     * Decorations are painted by the player through overlayDrawer, so they appear above the video
     * frame rather than in a separate view.
     */
    private val drawerItemPostSmall = DrawerItemPostSmall(uiVideo).apply {
        hasBgImages = false
        uiVideo.overlayDrawer = { this.onDraw(it) }
    }

    init {
        this.addView(uiVideo, LPR.create().get())

        // The moderation route is taken only when the post grants can_moderate, the helper exists
        // and returns a non-null status other than Unmoderatable; every other case, including a
        // missing helper, forwards the tap to the player.
        click {
            val post = this@UIItemPostSmallVideo.data.post
            val canModerate = (post.kickbacks?.can_moderate == true)
            PostsApi.post.addToMemCache(post)
            val status = helperModerate?.getStatus(post)

            if (canModerate && status != null && status != ModerateReceiptStatus.Unmoderatable) {
                runUrl("/post/moderate/${post.id}")
            } else {
                uiVideo.performClick()
            }
        }
    }

    // Square item: height follows width.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // For example, a 360 px wide slot yields a 360 px tall tile regardless of the height the
        // parent offered.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }

    /**
     * Helpers.get may yield null, in which case clicks never reach the moderation route.
     */
    private val helperModerate: IModerateReceiptHelper? = Helpers.get(IModerateReceiptHelper::class.java)
    override fun actualizeData(data: DataItemPostSmallVideo) {
        // Logging the data id with modifyId lets a reused view's rebinds be told apart in the log.
        if (AppFlags.HLSVideo) {
            ThreadTransanction.AppLog.log(uiVideo.tagName, "${uiVideo.viewId} actualizeData ${data.id} ${data.modifyId}")
        }
        super.actualizeData(data)
    }

    override fun changeData(data: DataItemPostSmallVideo) {
        if (AppFlags.HLSVideo) {
            ThreadTransanction.AppLog.log(uiVideo.tagName, "${uiVideo.viewId} changeData ${data.id} ${data.modifyId}")
        }
        super.changeData(data)
    }

    override fun setData(data: DataItemPostSmallVideo) {
        if (AppFlags.HLSVideo) {
            ThreadTransanction.AppLog.log(uiVideo.tagName, "${uiVideo.viewId} setData ${data.id} ${data.modifyId}")
        }
        val videoFile = data.videoFile
        // A missing src becomes an empty URL, and the 1x1 preset keeps the preview matching the
        // square quality. Opening the post first sends a referral, only when memberId is non-null,
        // then runs the post route with the player's nav.
        uiVideo.dataVideo = (
            DataVideoPlayer(
                url = videoFile.src ?: "",
                quality = VideoQuality.Square,
                previewUrl = videoFile.preview_src?.let {
                    createImageUrl(it, ImageQualitySettings.THREE_TILES_1x1_PRESET)
                },
                cropPreview = CropType.Crop,
                previewBase64 = videoFile.previewBase64Square,
                colorBg = videoFile.placeholderColorInt,
                callbackOpenBeforePlayer = { nav ->
                    data.memberId?.let {
                        it.sendReferal()
                    }
                    runUrl("/post/${data.postId}", nav)
                },
            )
        )

        // The drawer reads the same data as the player, so the two stay in step for each bind.
        drawerItemPostSmall.setData(data)
    }

}
