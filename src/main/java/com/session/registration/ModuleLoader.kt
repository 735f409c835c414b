/*
 * Registers the registration module's routes and its IRegistrationHelper implementation with the
 * core when loaded, and builds the screens and dialogs those routes and that interface ask for.
 * onLoad maps URL paths to screen class names, to methods of this loader named by string, or to an
 * inline runnable, while searchUrlOpen turns three of those paths into screens added to a given
 * shell. The company selector and the loyalty settings flow read cached request data first and
 * fall back to a request shown under a progress indicator. The QR flows wrap UIScreenRegQR and
 * hand scanned codes to callbacks or to the guarantor dialog.
 */
package com.session.registration

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.Keep

import com.session.core.BaseApp
import com.session.core.Core
import com.session.core.Events
import com.session.core.Url
import com.session.core.Urls
import com.session.core.runUrl
import com.session.core.sendEvent
import com.session.core.toContent
import com.session.core.api.RequestDynamic
import com.session.core.api.RequestUtil
import com.session.core.api.requestProfile
import com.session.core.components.ICoreModuleLoader
import com.session.core.dialog.DialogRequestList
import com.session.core.dialog.DialogWidth
import com.session.core.dialog.showProgress
import com.session.core.dialog.showProgressAsync
import com.session.core.extensions.Args
import com.session.core.extensions.click
import com.session.core.extensions.elevationSafe
import com.session.core.extensions.getStr
import com.session.core.extensions.setBackgroundSafe
import com.session.core.extensions.setClipToOutlineSafe
import com.session.core.interfaces.DataScannerSettings
import com.session.core.interfaces.IMarketHelper
import com.session.core.interfaces.IMarketPersonalHelper
import com.session.core.interfaces.IRegistrationHelper
import com.session.core.interfaces.api
import com.session.core.ui.ImageLayout4x3
import com.session.core.ui.shell.nav.INavShell
import com.session.core.ui.shell.nav.UIBaseNavShell
import com.session.core.ui.shell.nav.getUILinear
import com.session.core.utils.CoreStarter
import com.session.core.utils.PaintsSessia
import com.session.registration.api.RegApi
import com.session.registration.dialog.DialogSendGuarantor
import com.session.registration.ui.UIItemChooseCompany
import com.session.registration.ui.UIScreenAgreementSign
import com.session.registration.ui.UIScreenCreateCompany
import com.session.registration.ui.UIScreenCreateNewCompany
import com.session.registration.ui.UIScreenLoyaltySettings
import com.session.registration.ui.UIScreenProfile
import com.session.registration.ui.UIScreenRegQR
import com.garraria.DrawableUtils
import com.garraria.RealSizes
import com.garraria.chars
import com.garraria.image.ImageLoader
import com.garraria.modules.Helpers
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request

/**
 * Registered in Helpers during onLoad, so other modules reach this loader through that lookup and
 * not by a direct reference.
 */
@Keep
class ModuleLoader : ICoreModuleLoader(), IRegistrationHelper {

    /**
     * super.onLoad runs before any registration here.
     */
    override fun onLoad() {
        super.onLoad()
        // The key is the interface's fully qualified name written as a string, so it must be kept
        // in step by hand if IRegistrationHelper is renamed or moved.
        Helpers.register("com.session.core.interfaces.IRegistrationHelper", this)
        Urls.run {
            // The path carries no id, so this runnable resolves one from the first personal store
            // and then redirects to the id-bearing route.
            registerUrlRunnable("/kicks/settings") {
                BaseApp.launch {
                    // With no current activity the runnable ends silently and nothing opens.
                    val context = BaseApp.currentActivity ?: return@launch
                    // a freshly loaded store list is used only if the request succeeded
                    val dataList = api.personalStoreApi.getPersonalStore.cacheData
                        ?: showProgressAsync(api.personalStoreApi.getPersonalStore, context, null, Request.EmptyArgs).takeIf { it.isHttpOk }
                    // If the list is missing, the request failed or there is no first item under
                    // "items", no URL is run.
                    dataList?.getItem("id", null, "items", 0)?.let {
                        // A store id of 42 yields "/kicks/settings/42", which matches the
                        // "/kicks/settings/%d" pattern below and reaches
                        // showLoyaltySettingsWithSelector.
                        runUrl("/kicks/settings/${it.getInteger(0, "id")}")
                    }
                }
            }

            registerUrl("/login/phone", "com.session.registration.ui.UIScreenRegPhone")
            registerForTokenActivity("/login/phone")
            registerUrl("/company", "com.session.registration.ui.UIScreenCreateCompany")
            registerUrl("/company/create", "com.session.registration.ui.UIScreenCreateNewCompany")
            registerUrl("/profile", "com.session.registration.ui.UIScreenProfile")
            registerUrlNotOpen("/agreement/%d", "com.session.registration.ui.UIScreenAgreementSign")
            // These targets are named by string, so renaming showLoyaltySettingsWithSelector or
            // showCompanySelector without changing the strings here breaks the routes.
            registerUrlToMethod("/kicks/settings/%d", this@ModuleLoader, "showLoyaltySettingsWithSelector")
            registerUrlToMethod("/company/select", this@ModuleLoader, "showCompanySelector")
        }
    }

    /**
     * Returns true only for the three paths it builds itself; every other path returns false and
     * adds nothing to the shell.
     */
    override fun searchUrlOpen(url: String, shell: INavShell): Boolean = when (url) {
        "/company" -> {
            shell.addContent(UIScreenCreateCompany(shell.context))
            true
        }
        "/company/create" -> {
            shell.addContent(UIScreenCreateNewCompany(shell.context))
            true
        }
        "/profile" -> {
            shell.addContent(UIScreenProfile(shell.context))
            true
        }
        else -> false
    }

    //company selector
    @Keep
    private fun showCompanySelector(shell: UIBaseNavShell) {
        // The company tile item is registered before the list is filled, because the rows below
        // are tagged with its subtype.
        UIItemChooseCompany.registerChooseCompanyItem()
        // Read now, while the selector route is the running URL; it is saved only after a company
        // switch succeeds.
        val nextUrl = Urls.runnedMap?.get("next")

        val addCompanyTN = chars().color(0xFF613BFE.toInt()).size(18).text("+ ").size(16).text(getStr("add_company"))
        val dialogChooseCompany = DialogRequestList(shell.context)
        dialogChooseCompany.setWidthStyle(DialogWidth.Medium)
        dialogChooseCompany.setTitle(getStr("company_selection"))
        // Each dynamic row gets the company tile subtype, and the styled add-company text is
        // appended last, so the list shows at least that one row even when no companies come back.
        dialogChooseCompany.listView.setCustomGetListFunction { request, args -> ArrayList<Any?>().apply {
            addAll(request.getList(*args).onEach { (it as? DataResultDynamic.DataItemDynamic)?.subtype = "UIItemTileCompanySubtypeItemTileCompany" })
            add(addCompanyTN)
        } }
        dialogChooseCompany.setData(RegApi.getCompanies, Request.EmptyArgs, RealSizes.d400, true)
        dialogChooseCompany.listView.setOnItemClick { _, _, clickObject ->
            dialogChooseCompany.hide()
            // Only the add-company text is not a dynamic item, so any other click object opens the
            // create-company route.
            if (clickObject is DataResultDynamic.DataItemDynamic) {
                val companyId = clickObject.getInteger(null, "id")?.toInt()
                // No switch is made when the chosen id equals the cached account_id: with account
                // 7, picking 7 just closes the dialog, while picking 9 posts a change to 9.
                if (companyId != null && requestProfile.cacheData?.account_id != companyId) showProgress(api.userApi.postChangeAccount, Args(companyId)) {
                    Core.run {
                        // The next URL is stored before the user cache is cleared, and the splash
                        // restart then begins from the new account.
                        this.nextUrl.save(nextUrl)
                        cleanUserCache(false, "Company changed")
                    }
                    CoreStarter.Splash(dialogChooseCompany.context)
                }
            }
            else runUrl("/company/create")
        }
        dialogChooseCompany.show()
    }

    //agreement
    override fun createScreenAgreementSign(context: Context, dataDoc: DataResultDynamic, callback: () -> Unit): View = UIScreenAgreementSign(context, dataDoc, callback)
    /**
     * A getter, so each access returns RegApi.getAgreement again rather than a stored copy.
     */
    override val agreementRequest: RequestDynamic get() = RegApi.getAgreement

    //loyalty settings screen
    @Url(url = "/kicks/settings/%d")
    fun showLoyaltySettingsWithSelector(shell: UIBaseNavShell, settingsId: Int, dataMarketShowcaseObject: DataResultDynamic? = null) {
        // An item passed from the store picker wins; otherwise the first cached store is used, and
        // if both are missing the header shows an empty name.
        val dataItem = dataMarketShowcaseObject ?: api.personalStoreApi.getPersonalStore.cacheData?.getItem("id", null, "items", 0)
        val name = dataItem?.getString(null, "name") ?: ""
        val logoUrl = dataItem?.getString(null, "logo_image")
        val uiPersonalStoreBody = UIScreenLoyaltySettings(shell.context, settingsId)
        uiPersonalStoreBody.tag = UIBaseNavShell.IgnoreStack

        val logoSize = RealSizes.d50
        val logo = ImageLayout4x3(uiPersonalStoreBody.context)
        logo.setBackgroundSafe(DrawableUtils.Round(0, RealSizes.f4))
        logo.setClipToOutlineSafe(true)
        logo.layoutParams = LPR.createW(logoSize).margins(RealSizes.d16, RealSizes.d8, RealSizes.d16, RealSizes.d8).get()
        // without a logo image the store showcase is loaded by name
        if (!logoUrl.isNullOrBlank()) ImageLoader.Load(logo, logoUrl)
        else Helpers.get(IMarketHelper::class.java)?.loadShowcase(logo, name)

        val title = TextView(uiPersonalStoreBody.context)
        title.maxLines = 2
        // The left margin of 74 units (50 logo plus 24) clears the logo's 16 margin and 50 width,
        // leaving an 8 unit gap.
        title.layoutParams = LPR.createWrap().margins(logoSize + RealSizes.d24, 0, RealSizes.d20).centerV().get()
        PaintsSessia.SetBlack(title, 17)
        title.text = name

        val arrow = ImageView(uiPersonalStoreBody.context)
        val arrowSize = RealSizes.d22
        arrow.layoutParams = LPR.create(arrowSize, arrowSize).right().centerV().marginRight(RealSizes.d8).get()
        arrow.setImageResource(R.drawable.ic_spinner_arrow_gray)

        val container = RelativeLayout(uiPersonalStoreBody.context)
        container.layoutParams = LPL.createMW().get()
        container.setBackgroundColor(Color.WHITE)
        container.elevationSafe(RealSizes.f1)
        container.addView(logo)
        container.addView(title)
        container.addView(arrow)
        // Picking a store calls this method again with that store's id and item, building a new
        // screen headed by the chosen store.
        container.click {
            Helpers.get(IMarketPersonalHelper::class.java)?.showMarketPersonalStoresDialog(container.context) { item ->
                item.getInteger(null, "id")?.let { showLoyaltySettingsWithSelector(shell, it.toInt(), item) }
            }
        }
        // Index 0 places the header above the settings content.
        uiPersonalStoreBody.getUILinear().addView(container, 0)
        toContent(uiPersonalStoreBody)
    }

    override fun findLastCurl() = RequestUtil.lastCurl

    override fun showQRScanner(context: Context, settings: DataScannerSettings?, callback: (String) -> Unit) {
        // Only the scanned code is forwarded; the other two lambda arguments are ignored.
        val dataContentScreenQR = UIScreenRegQR(context, settings?.title ?: getStr("qr_scanner"), { code, _, _ ->
            callback.invoke(code)
            true
        })
        settings?.info?.let { dataContentScreenQR.setTextInfo(it) }
        dataContentScreenQR.performBackAfterScan = true
        toContent(dataContentScreenQR)
    }

    override fun createLoyaltySettings(context: Context, settingsId: Int, name: String?, onDone: (() -> Unit)?): UIScreenLoyaltySettings {
        return UIScreenLoyaltySettings(context, settingsId, name, onDone)
    }

    /**
     * resume is called whenever the dialog closes; a null qr opens the dialog in input mode rather
     * than with scanned data.
     */
    private fun startGuarantorDialog(context: Context, onComplete: () -> Unit, qr: String?, resume: () -> Unit) {
        val dialogSendGuarantor = DialogSendGuarantor(context)
        dialogSendGuarantor.onComplete = onComplete
        dialogSendGuarantor.setCloseCallback { resume() }
        if (qr != null) dialogSendGuarantor.setData(qr) else dialogSendGuarantor.setInputMode()
        dialogSendGuarantor.show()
    }

    override fun showGuarantorQRScanner(context: Context, completion: () -> Unit) {
        // requestBack is sent before completion runs, on every path that completes the flow.
        val onComplete = {
            sendEvent(Events.requestBack)
            completion.invoke()
        }
        // The lambda's own context parameter shadows the outer one, so the dialog uses the context
        // the scanner passes in.
        val screenRegQR = UIScreenRegQR(context, getStr("promo_code"), { qr, resume, context ->
            startGuarantorDialog(context, onComplete, qr, resume)
            true
        })
        screenRegQR.addButton(getStr("reg_business_search_user"), { resume, _ ->
            startGuarantorDialog(context, onComplete, null, resume)
        })
        // Skipping completes the flow without opening the guarantor dialog.
        screenRegQR.addButton(getStr("reg_business_qr_skip"), { _, _ ->
            onComplete.invoke()
        })
        toContent(screenRegQR)
    }

}
