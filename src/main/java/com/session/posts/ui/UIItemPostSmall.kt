/*
 * Draws a small square post card by delegating drawing and data to DrawerItemPostSmall. On tap it
 * caches the post first. It then opens the moderation page when the user can moderate and the
 * helper reports a moderatable status; otherwise it sends a referral for the order's member and
 * opens the post screen.
 */
package com.session.posts.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import com.session.core.toContent
import com.session.core.runUrl
import com.session.core.extensions.sendReferal
import com.session.core.extensions.click
import com.session.core.interfaces.DataItemPostSmall
import com.session.core.interfaces.IModerateReceiptHelper
import com.session.core.interfaces.ModerateReceiptStatus
import com.session.posts.api.PostsApi
import com.garraria.modules.Helpers
import com.garraria.updater.BaseSimpleViewItem

@SuppressLint("ResourceType")
class UIItemPostSmall(context: Context) : BaseSimpleViewItem<DataItemPostSmall>(context) {
    /**
     * May be null, and a null helper gives a null status, which always routes the tap to the post
     * screen.
     */
    private val helperModerate = Helpers.get(IModerateReceiptHelper::class.java)

    init {
        click(this) {
            val post = data.post
            val isModerateSelf = post.kickbacks?.can_moderate == true
            // Cached before either navigation, whichever page opens.
            PostsApi.post.addToMemCache(post)
            val status = helperModerate?.getStatus(post)
            // All three checks must hold; an Unmoderatable status sends even a moderator to the
            // normal post screen.
            if (isModerateSelf && status != null && status != ModerateReceiptStatus.Unmoderatable) {
                "/post/moderate/${post.id}".runUrl()
            }
            else {
                // Only posts with an order and member id send a referral.
                post.order?.member_id?.let { sendReferal(it) }
                toContent(UIScreenPost(context, post.id.toInt(), null, post))
            }
        }
    }

    private val drawerItemPostSmall = DrawerItemPostSmall(this)

    override fun onDraw(canvas: Canvas) {
        drawerItemPostSmall.onDraw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width spec is used for both dimensions
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }

    override fun setData(data: DataItemPostSmall) {
        drawerItemPostSmall.setData(data)
    }
}
