/*
 * Shows the user's company on a profile screen. A paired request fetches a countries dictionary
 * and the company record, then hands both to onSetValue. onSetValue fills a reusable title view
 * and a read-only form and passes them to the recycler list as rows. The country data is what lets
 * the form format the phone number.
 */
package com.session.profile.ui.company

import android.content.Context
import com.session.core.runUrl
import com.session.core.components.setRequest
import com.session.core.data.DataCountries
import com.session.core.extensions.getStr
import com.session.core.interfaces.DataItemOption
import com.session.core.interfaces.api
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.core.utils.Language
import com.session.core.utils.Tags
import com.session.registration.api.RegApi
import com.garraria.updater.DataPairRequest
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.PairRequest
import com.garraria.updater.Request

class UIScreenUserProfileCompany(
    context: Context
) : BaseScreen(context) {
    private val listView: UISessionRequestRecycle = getUIRecycle()
    /**
     * The countries response arrives as data1 and the company record as data2, matching the
     * generic types onSetValue receives.
     */
    private val requestScreen  = PairRequest("UIScreenCreateCompanyRequest", api.dictionaryApi.requestCountries, RegApi.getCompany)
    private val uiCompanyTitle = UIViewCompanyTitle(context)
    private val uiCompanyForm = UIViewCompanyForm(context)

    init {
        // The list starts disabled.
        listView.setEnabled(false)
        // The language code is passed as the first argument and the company request gets empty
        // args. Cached data is shown while a reload is in progress.
        setRequest(requestScreen, Request.Args(Language.code(), Request.EmptyArgs), ::onSetValue)
            .setShowCacheUntilProgress(true)
            .setEveryAttachFirst(true)
    }

    /**
     * Both halves of the pair must be non-null here. The row list is rebuilt on each delivery, but
     * the same title and form views are reused, so each call overwrites their contents.
     */
    private fun onSetValue(request: DataPairRequest<DataCountries, DataResultDynamic>){
        val list = arrayListOf<Any>()

        uiCompanyTitle.setCompany(request.data2!!)
        list.add(uiCompanyTitle)

        uiCompanyForm.setCompany(request.data2!!, request.data1!!)
        list.add(uiCompanyForm)

        // The promotional materials row is added only when this tag is off, so the list has either
        // two or three rows.
        if (!Tags.TAG_ROSSCONGRESS.get()){
            list.add(DataItemOption(getStr("promotional_materials")){
                runUrl("/report/3031")
            })
        }

        listView.setAdapter(list)
    }

    override fun getTitle(): CharSequence? {
        return getStr("business_menu_company_icon_title")
    }
    override fun getInAppUrl() = "/user/company"

}
