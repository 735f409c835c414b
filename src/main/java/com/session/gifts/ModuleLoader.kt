/*
 * Plugs the gifts module into the app when it loads. It maps kick URL patterns to screen class
 * names, marks three patterns for token activity, and adds a redirect that sends kick links to the
 * nearby markets map. It also registers itself as the IGiftsHelper implementation, so other code
 * can ask it to build a kick swipe screen.
 */
package com.session.gifts

import android.content.Context
import com.session.core.Urls
import com.session.core.components.ICoreModuleLoader
import com.session.core.getIntArg0
import com.session.core.interfaces.IGiftsHelper
import com.session.core.interfaces.IMapsHelper
import com.session.core.ui.shell.nav.BaseScreen
import com.session.gifts.ui.swipe.UIScreenKickSwipe
import com.garraria.modules.Helpers
import com.garraria.updater.DataResultDynamic
import java.util.ArrayList

class ModuleLoader: ICoreModuleLoader(), IGiftsHelper
{
    // The redirect tries /kick/%d/swipe, then /kick/%d, then /kick/%d/route, and gives null when
    // none matches. For example, /kick/42 with delivery_cost_id 7 becomes
    // /maps/markets/near?kick_id=42&delivery_cost_id=7, and /kick/42/route becomes
    // /maps/markets/near?kick_id=42&route=true.
    override fun onLoad() {
        Urls.registerUrl("/kick/%d/get", "com.session.gifts.ui.UIScreenKickGet")
        Urls.registerUrl("/kick/%d/swipe", "com.session.gifts.ui.swipe.UIScreenKickSwipe")
        Urls.registerUrl("/kick/%d", "com.session.gifts.ui.swipe.UIScreenKickSwipe")
        // /kick/%d/route is only marked for token activity and handled by the redirect; it is not
        // registered to a screen class here.
        Urls.registerForTokenActivity("/kick/%d/swipe")
        Urls.registerForTokenActivity("/kick/%d")
        Urls.registerForTokenActivity("/kick/%d/route")
        // Kick links open the nearby markets map for that kick
        Urls.registerRedirect { it -> ((Urls.getAllArgsByUrlAndPattern(it, "/kick/%d/swipe")?:
                                                Urls.getAllArgsByUrlAndPattern(it, "/kick/%d"))?.let {
                                                     "/maps/markets/near?kick_id=${it.first.getIntArg0()}${it.second["delivery_cost_id"]?.let { costId -> "&delivery_cost_id=$costId" } ?: ""}"
                                             }?: Urls.getAllArgsByUrlAndPattern(it, "/kick/%d/route")?.let {
                                                          "/maps/markets/near?kick_id=${it.first.getIntArg0()}&route=true"
                                                 })}

        // The lookup key is the fully qualified interface name, so callers must ask Helpers for
        // exactly this string.
        Helpers.register("com.session.core.interfaces.IGiftsHelper", this)
    }

    // Passes every argument unchanged to UIScreenKickSwipe, which gets the whole kick list and the
    // starting index.
    override fun createKickScreen(context: Context,
                                  parentMap: IMapsHelper.IScreenMapsMarketsNear,
                                  kickData: DataResultDynamic,
                                  kicksData: ArrayList<DataResultDynamic>,
                                  index: Int): BaseScreen = UIScreenKickSwipe(context, parentMap, kickData, kicksData, index)
}
