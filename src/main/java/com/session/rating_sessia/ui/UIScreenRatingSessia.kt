/*
 * Shows a rating list that is either the current user's own rating or another user's rating, and
 * fills it through a recycler list that loads rating API requests. The init block first compares
 * userId with the cached profile and then picks one of two list setups. For the own rating, the
 * types, ranks and type-sum requests are loaded together, and history items are appended to the
 * list. For another user, only the types request is loaded. Both setups build their items through
 * fillWithRatingPart, and the list is refreshed every time the view is attached.
 */
package com.session.rating_sessia.ui

import android.content.Context

import androidx.annotation.Keep

import com.session.core.AppType
import com.session.core.api.requestProfile
import com.session.core.data.DataResultProfile
import com.session.core.extensions.Args
import com.session.core.extensions.getStr
import com.session.core.interfaces.IRatingSessiaHelper
import com.session.core.interfaces.getApi
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenHelpOverlay
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.core.ui.shell.nav.overlayByAppData
import com.session.core.utils.Tags
import com.session.rating_sessia.ModuleLoader
import com.garraria.updater.ArrayRequest
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request

@Keep
class UIScreenRatingSessia(context: Context, private var userId: Int?) : BaseScreen(context) {
    private val listView: UISessionRequestRecycle = getUIRecycle()

    private val requestTypes = getApi().ratingSessiaApi.ratingList
    private val requestRanks = getApi().dictionaryApi.ratingSessiaRanks
    private val requestTypeSum = getApi().ratingSessiaApi.ratingTypeSum

    /**
     * The same instance is passed to getRatingHistoryItems on every rebuild of the own-rating
     * list.
     */
    internal val historyState = IRatingSessiaHelper.DataRatingHistoryState()

    init {
        // When the requested user is the current profile, userId is cleared so the screen takes
        // the own-rating branch and the in-app URL carries no id. If the profile cache holds no
        // DataResultProfile yet, a given userId is kept as is.
        if(userId == (requestProfile.getCacheData() as? DataResultProfile)?.id)
            userId = null
        listView.setAnimationDuration(150)

        // Built after the userId check, so the args for the own rating carry a null user id.
        val argsRatingList = getApi().ratingSessiaApi.argsRatingList(userId, null, null)
        val loader = ModuleLoader.instance
        if(userId == null) {
            listView.associatedWithCounter = "rating_count"
            listView.setCustomGetListFunction { _, _ ->
                ArrayList<Any>().apply {
                    fillWithRatingPart(loader, argsRatingList, this)
                    addAll(loader.getRatingHistoryItems(historyState))
                }
            }
            // Requests and args are paired by position on the next line: the types request gets
            // argsRatingList, while ranks and type sum each get Request.EmptyArgs, so their order
            // must stay matched.
            val requestDualRatings = ArrayRequest("RequestUIScreenRatingSessia", requestTypes, requestRanks, requestTypeSum)
            listView.setData(requestDualRatings, *Args(argsRatingList, Request.EmptyArgs, Request.EmptyArgs))
        } else {
            listView.setCustomGetListFunction { _, _ ->
                ArrayList<Any>().apply {
                    fillWithRatingPart(loader, argsRatingList, this)
                }
            }
            // Here the list builder appends no history items, so only the rating part is shown for
            // another user.
            listView.setData(requestTypes, *argsRatingList)
        }
    }

    override fun getTitle(): CharSequence = getStr("rating")
    /**
     * For example, userId 42 gives "/rating/sessia/42", and a null userId gives "/rating/sessia".
     */
    override fun getInAppUrl(): String = userId?.let{"/rating/sessia/$it"} ?: "/rating/sessia"
    override fun getHelpOverlay(): IScreenHelpOverlay.DataHelpOverlay? = "achievements".overlayByAppData()

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Asks for fresh data on each attach, not only on the first one.
        listView.requestUpdate()
    }

    companion object {

        /**
         * Appends items in a fixed order: the global rating-type item, then its ranks item, then
         * the local rating-type items.
         */
        private fun fillWithRatingPart(loader: ModuleLoader, args: Array<Any?>, into: ArrayList<Any>) {
            // весь рейтинг
            // рейтинг по типу - периоду
            var ratingCurrentType: DataResultDynamic.DataItemDynamic? = null
            loader.getGlobalRatingTypeItem(args)?.apply {
                ratingCurrentType = this
                // The global item is kept in ratingCurrentType even when it is not added. So with
                // KICKBACKS current and the tag off, the global item is hidden but its ranks item
                // can still appear.
                if(!AppType.KICKBACKS.isCurrent() || Tags.TAG_SHOW_RATING_TOPS.get()) {//кикбеки отключены
                    into.add(this)
                }
            }
            // The ranks item is looked up only when a global type item exists.
            ratingCurrentType?.let {
                //топы
                loader.getRatingRanksItem(it).apply {
                    if (this != null) into.add(this)
                }
            }
            //местные рейтинги
            into.addAll(loader.getRatingTypeItems(args))
        }
    }
}
