/*
 * A click listener that posts community settings with this one community marked unselected, under
 * a progress dialog, then runs onUpdate.
 */
package com.session.unsubscribes

import android.view.View
import com.session.core.data.DataPosts
import com.session.core.dialog.showProgress
import com.session.core.extensions.Args
import com.session.core.interfaces.ICommunitiesApi
import com.session.core.interfaces.api
import com.garraria.updater.DataResultDynamic

class UnsubscribeCommunityClickListener(
    private val community: DataPosts.DataPostCommunity,
    private val onUpdate: (DataResultDynamic) -> Unit
) : View.OnClickListener {

    override fun onClick(view: View?) {
        showProgress(
            api.communitiesApi.communitySettingsPost,
            Args(
                listOf(
                    ICommunitiesApi.DataSelectedCommunity(community.id!!.toInt(), false)
                )
            ),
            onUpdate
        )
    }

}
