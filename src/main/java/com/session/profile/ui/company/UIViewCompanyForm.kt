/*
 * Displays a company's contact details as a read-only card. Five disabled editors are stacked in a
 * vertical layout with a rounded background. Admins get an edit button below them, and everyone
 * else gets a spacer. setCompany copies fields from a dynamic company record into the editors. The
 * phone editor is masked using a country looked up in the supplied dictionary.
 */
package com.session.profile.ui.company

import android.content.Context
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.session.core.AppConst
import com.session.core.UIButtonGradientSmall
import com.session.core.createGridRoundDrawable
import com.session.core.data.DataCountries
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.extensions.gone
import com.session.core.extensions.visible
import com.session.core.runUrl
import com.session.core.ui.UIEditor
import com.session.core.ui.UIPatterEditor
import com.session.core.utils.LinearLayoutUtils
import com.session.core.utils.RoleHelper
import com.garraria.RealSizes
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.int
import com.garraria.updater.string

class UIViewCompanyForm(context: Context) : RelativeLayout(context) {
    /**
     * The editors below all share this theme.
     */
    private val theme = UIEditor.Theme.BLACK
    private val editorJuridicalName = UIEditor(context).apply {
        // Disabled, so the editor only displays text.
        isEnabled = false
        setSingleLine(false)
        setupTheme(this@UIViewCompanyForm.theme)
        setHintText(getStr("reg_business_company_juridical_name"))
    }
    private val editPhone = UIPatterEditor(context).apply {
        isEnabled = false
        setSingleLine(false)
        setupTheme(this@UIViewCompanyForm.theme)
        setHintText(getStr("phone"))
    }
    private val editCity = UIEditor(context).apply {
        isEnabled = false
        setSingleLine(false)
        setupTheme(this@UIViewCompanyForm.theme)
        setHintText(getStr("city"))
    }
    private val editEmail = UIEditor(context).apply {
        isEnabled = false
        setSingleLine(false)
        setupTheme(this@UIViewCompanyForm.theme)
        setHintText(getStr("email"))
    }
    private val editSite = UIEditor(context).apply {
        isEnabled = false
        setSingleLine(false)
        setupTheme(this@UIViewCompanyForm.theme)
        setHintText(getStr("site"))
    }

    init {
        // Assigned inside apply so that children can be added to the inner layout after it is
        // attached to this view.
        var layout: LinearLayout

        addView(LinearLayout(context).apply {
            layout = this
            orientation =  LinearLayout.VERTICAL
            background = AppConst.createGridRoundDrawable()
        }, LPR.createMW().margin(RealSizes.d8).get())
        layout.addView(editorJuridicalName, LPL.createMW().margins(RealSizes.d16, RealSizes.d10, RealSizes.d16).get())
        layout.addView(editPhone, LPL.createMW().margins(RealSizes.d16, RealSizes.d10, RealSizes.d16).get())
        layout.addView(editCity, LPL.createMW().margins(RealSizes.d16, RealSizes.d10, RealSizes.d16).get())
        layout.addView(editEmail, LPL.createMW().margins(RealSizes.d16, RealSizes.d10, RealSizes.d16).get())
        layout.addView(editSite, LPL.createMW().margins(RealSizes.d16, RealSizes.d10, RealSizes.d16).get())
        // The role is checked once, at construction. Admins get an edit button with its own bottom
        // margin, and other users get a d10 spacer so the bottom padding still matches.
        if (RoleHelper.isAdminRole())
            layout.addView(UIButtonGradientSmall(context).apply {
                text = getStr("edit")
                click {
                    runUrl("/company")
                }
            }, LPL.createMW().margins(RealSizes.d16, RealSizes.d10, RealSizes.d16, RealSizes.d10).get())
        else
            LinearLayoutUtils.addSpace(layout, RealSizes.d10)
    }

    fun setCompany(data: DataResultDynamic, dataCountries: DataCountries){
        editorJuridicalName.setText(data.string("juridical_name") ?: "")
        // Takes the country_id of the first phone_list entry and looks it up in the dictionary. A
        // plain let is used, not ?.let, so the block also runs when the country is null and can
        // hide the editor.
        data.int("phone_list", 0, "country_id")?.let { dataCountries.findCountry(it.toInt()) }.let { country ->
            val phoneNumber = data.string("phone_list", 0, "phone_number")
            // The phone row is shown only if both the country and the number exist. For example, a
            // country code of 7 with mask M gives the pattern "+7 M".
            if (country != null && phoneNumber != null){
                editPhone.visible()
                editPhone.setPattern("+" + country.code + " " + country.mask)
                editPhone.setPatternText(phoneNumber)

            }
            else
                editPhone.gone()
        }

        // Missing email, site and city fall back to a single space, whereas a missing juridical
        // name becomes an empty string.
        editEmail.setText(data.string("email_list", 0) ?: " ")
        editSite.setText(data.string("site") ?: " ")
        // The city's ru_name is preferred, then its name.
        editCity.setText(data.string("city", "ru_name")?:data.string("city", "name")?:" ")
    }
}
