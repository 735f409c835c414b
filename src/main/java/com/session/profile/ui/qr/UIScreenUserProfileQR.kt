/*
 * Shows a profile QR screen: a disabled list fed by the profile request shows one DataItemUserQR
 * built from the response's account member_id, and tapping it raises the screen brightness to
 * full. isMyUser is true when no userId is given or it matches the cached profile id; in that case
 * a white bottom frame gets an invite button. The brightness returns to 0.55 once the screen
 * leaves the window.
 */
package com.session.profile.ui.qr

import android.content.Context
import android.graphics.Color
import com.session.core.UIButtonGradient
import com.session.core.api.SimpleRequestDynamic
import com.session.core.api.getRequestProfile
import com.session.core.extensions.click
import com.session.core.extensions.str
import com.session.core.interfaces.getApi
import com.session.core.runUrl
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenBrightness
import com.session.core.ui.shell.nav.getUIBottomFrame
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.core.ui.shell.nav.searchNavShell
import com.session.core.utils.Tags
import com.garraria.RealSizes
import com.garraria.shorts.LPR

class UIScreenUserProfileQR(context: Context, private val userId: Int?) : BaseScreen(context), IScreenBrightness {
    private val isMyUser = userId == getRequestProfile().cacheData?.id || userId == null
    private val listView = getUIRecycle()
    private var customBrightness = 0.55f

    init {
        listView.isEnabled = false
        // Builds at most one item; a response without account member_id gives an empty list.
        listView.setCustomGetListFunction { req, args ->
            val data = (req as? SimpleRequestDynamic)?.getCacheData(*args)
            ArrayList<Any?>().apply {
                data?.getString(null, "account", "member_id")?.let {
                    add(DataItemUserQR(it, isMyUser))
                }
            }
        }
        listView.setOnItemClick { view, _, _ ->
            customBrightness = 1f
            // The value is raised before setupBrightness is called on the nav shell, which reads
            // it through getScreenBrightness.
            view.searchNavShell()?.setupBrightness()
        }

        // Without a userId, the cached profile id is passed instead, and it may be null before the
        // profile has loaded.
        if (userId == null) listView.setData(getApi().userApi.profile, getRequestProfile().cacheData?.id)
        else listView.setData(getApi().userApi.profile, userId)

        if(isMyUser) {

            val rv = getUIBottomFrame()
            rv.setBackgroundColor(Color.WHITE)

            rv.addView(
               UIButtonGradient(context).apply {
                    // Only the label depends on TAG_MLM_MENU; both labels open the same invite
                    // route.
                    text = if (Tags.TAG_MLM_MENU.get()) "reg_user_button".str else "contacts_invite_user".str
                    click{
                        "/invite/partner".runUrl()
                    }
                }, LPR.createMW().margins(RealSizes.d26, RealSizes.d8, RealSizes.d26, RealSizes.d8).get()
            )
        }
    }

    override fun getTitle(): CharSequence {
        return "QR"
    }

    override fun getInAppUrl(): String = if(userId == null) "/user/qr" else "/user/$userId/qr"

    override fun getScreenBrightness(): Float {
        return customBrightness
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        customBrightness = 0.55f
    }
}
