/*
 * Renders one entry in a list of likes from a dynamic key-path data item that describes either a
 * company or a user. setData builds the name, status and date lines for the shared small item view
 * and loads its avatar. Clicking the image builds a profile link from the user id.
 */
package com.session.posts.ui

import android.content.Context
import com.session.core.runUrl
import com.session.core.extensions.click
import com.session.core.ui.UIItemSmall
import com.session.core.utils.BitmapHelper
import com.session.core.utils.StatusHelper
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic
import java.util.ArrayList

class UIItemLike(context: Context) : BaseViewItem<DataResultDynamic.DataItemDynamic>(context) {

    private val small = UIItemSmall(context)

    init {
        addView(small, LPR.createMW().get())

        // Only a user (not a company) opens its profile on click
        small.imageView.click {
            // Because ?: binds looser than ?., a present company id yields Unit and skips
            // everything on the right. Only when it is absent does a user id of 42 become
            // "/user/42" and get passed to runUrl.
            data
                .getInteger(null, "company", "id")
                ?.let { _ -> }
                ?: data.getInteger(null, "user", "id")?.let { id -> "/user/$id"
                }?.let { link ->
                    runUrl(link)
                }
        }
    }

    override fun setData(data: DataResultDynamic.DataItemDynamic) {

        val item = ArrayList<UIItemSmall.DataItemSmall>()

        // Any present "company" object makes this a company row, even when user fields are also
        // filled.
        val isPerson = data.getJSONObject(null, "company") == null

        val firstName = data.getString(null, "user", "name")
        val lastName = data.getString(null, "user", "surname")

        val companyName = data.getString(null, "company", "name")
        val companyLogo = data.getString(null, "company", "logo")

        val userPhoto = data.getString(null, "user", "photo")

        // A missing rating falls back to 0.0 and a missing status to an empty string. The names,
        // logo, photo and status icon may stay null.
        val ratingUser = data.getDouble(0.0, "user", "rating")
        val status = data.getString("", "user", "status")
        val iconStatus = data.getString(null, "user", "status_icon")

        val dateCreatedAndTimeZone = data.getDate("yyyy-MM-dd'T'HH:mm:ssZ", "created_at")

        when {
            isPerson -> item.add(StatusHelper.Name(firstName, lastName))
            else -> item.add(StatusHelper.NameMedium(companyName, null))
        }

        item.add(StatusHelper.Status(iconStatus, status, ratingUser))

        // A null date from the pattern with numeric zone offset just omits the date line.
        if (dateCreatedAndTimeZone != null)
            item.add(StatusHelper.Date(dateCreatedAndTimeZone))

        small.setData(true, null, item, null, null, false)

        when {
            // The avatar uses the same name parts as the label, so a company passes null for the
            // second part, as it does for NameMedium.
            isPerson -> BitmapHelper.Load(small.imageView, firstName, lastName, userPhoto)
            else -> BitmapHelper.Load(small.imageView, companyName, null, companyLogo)
        }
    }
}
