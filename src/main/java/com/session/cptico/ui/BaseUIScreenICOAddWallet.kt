/*
 * Builds a scrolling screen where a wallet address is typed, scanned from a QR code, or taken from
 * the clipboard, then saved with a request that each subclass supplies. Whenever the view attaches
 * to a window, the clipboard is checked, and a valid address that differs from the editor text is
 * offered in a yes/no dialog. Saving runs the request with the editor text under a progress
 * indicator, then shows a success dialog whose closing sends the back event.
 */
package com.session.cptico.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.session.core.AppConst
import com.session.core.Events
import com.session.core.api.SimpleRequestDynamic
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.showProgress
import com.session.core.extensions.Args
import com.session.core.extensions.click
import com.session.core.extensions.copyToClipboard
import com.session.core.extensions.getStr
import com.session.core.extensions.getTextFromClipboard
import com.session.core.interfaces.IRegistrationHelper
import com.session.core.sendEvent
import com.session.core.ui.ResourceImageLayout
import com.session.core.ui.UIEditor
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.IKeyboardCloserExcludeViewRelativeLayout
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.UIButtonMigration
import com.session.core.utils.PaintsSessia
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.ShortcutBaseT
import com.garraria.modules.Helpers
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR

@SuppressLint("ResourceType")
abstract class BaseUIScreenICOAddWallet(context: Context) : BaseScreen(context)
{
    private val walletImage: ResourceImageLayout
    /**
     * Protected so that subclasses can set the prompt text from their own init blocks, which run
     * after this class's init.
     */
    protected val message: TextView
    internal val editorWallet: UIEditor
    private val qrButton: ResourceImageLayout
    private val example: TextView
    private val button: UIButtonMigration

    /**
     * Read only inside the save click handler, which runs after the subclass has initialized it;
     * reading it from this init block would find it not yet set.
     */
    abstract val request: SimpleRequestDynamic

    init
    {
        walletImage = ResourceImageLayout(context).apply {
            // Ids 1 to 5 let RelativeLayout rules refer to views; the save button's id is the
            // anchor that places the scroll view above it.
            id = 1
            setResource("baba_ico_webp", true)
        }
        message = TextView(context).apply {
            id = 2
            Paints.SetText(this, "OpenSans-SemiBold.ttf", 12, Color.BLACK)
        }
        editorWallet = UIEditor(context).apply {
            id = 3
            hintText = getStr("ico_wallet_number")
            setupAccentColors()
            gravity = Gravity.TOP or Gravity.LEFT
            setPadding(RealSizes.d10, RealSizes.d10, RealSizes.d10, RealSizes.d10)
            isSingleLine = false
            setTextColor(Color.BLACK)
            setBackgroundColor(Color.WHITE)
        }
        qrButton = ResourceImageLayout(context).apply {
            setResource("ic_tab_qr_svg", false)
            click {
                // With no registered IRegistrationHelper the tap does nothing; a scanned value
                // goes into the editor only if it passes isValidETH, and otherwise it is passed to
                // ShortcutBaseT.show.
                val helper = Helpers.get(IRegistrationHelper::class.java)
                helper?.showQRScanner(context) {
                    if(isValidETH(it)){
                        editorWallet.setText(it)
                    }
                    else{
                        ShortcutBaseT.show(it)
                    }
                }
            }
        }
        example = TextView(context).apply {
            id = 4
            PaintsSessia.SetBlack(this, 12)
            text = "${getStr("example")}: 0x1234567890abcdef1234567890abcdef12345678"
        }
        button = UIButtonMigration(context).apply {
            id = 5
            text = getStr("save")
            click {
                // The editor text is the only Args entry; each subclass request body has a single
                // %0 placeholder for wallet_number.
                showProgress(request, Args(editorWallet.text.toString())) {
                    // Runs after the request finishes under showProgress; closing the success
                    // dialog sends Events.requestBack.
                    DialogMessage.show(context, getStr("congratulation"), getStr("ico_wallet_add_number_complete")).setCloseCallback {
                        Events.requestBack.sendEvent()
                    }
                }
            }
        }
        setBackgroundColor(Color.WHITE)
        // Image, prompt, editor row and example stack vertically inside the scroll view, which
        // takes the space above the bottom-anchored button.
        val scrollView = ScrollView(context).apply {
            addView(LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                addView(walletImage, LPL.create(RealSizes.d240).get())
                addView(message, LPL.createMW().margins(RealSizes.d16, RealSizes.d16, RealSizes.d16).get())
                addView(IKeyboardCloserExcludeViewRelativeLayout(context).apply {
                    // The d40 right margin leaves room for the d32 QR button, which is aligned
                    // right and centered vertically in the same row.
                    addView(editorWallet, LPR.createMW().marginRight(RealSizes.d40).get())
                    addView(qrButton, LPR.create(RealSizes.d32, RealSizes.d32).right().centerV().get())
                }, LPL.createMW().margins(RealSizes.d16, RealSizes.d16, RealSizes.d16).get())
                addView(example, LPL.createMW().margins(RealSizes.d16, RealSizes.d16, RealSizes.d16).get())
            })
        }

        addView(button, LPR.create(AppConst.HeightButton).bottom().get())

        addView(scrollView, LPR.create().above(button.id).get())
    }

    override fun handle(what: Int, o: Any?) {

    }

    override fun getTitle(): CharSequence
        = getStr("ico_wallet_add_number")

    override fun getIcons(): ArrayList<DataShellIcon>?
        = null

    private fun checkClipboard() {
        val clipText = getTextFromClipboard().toString()
        if (isValidETH(clipText)) {
            // No dialog appears when the editor already holds exactly this text.
            if (editorWallet.text.toString() != clipText) {
                // Keeps the first and last four characters, so the example address becomes
                // 0x12%...%5678; isValidETH guarantees 42 characters, so both ranges are in
                // bounds.
                val ethAddress = clipText.substring(0..3) + "%...%" + clipText.substring(clipText.lastIndex - 3..clipText.lastIndex)
                // The address goes between the first two pieces of the template split at %s; with
                // no %s, getOrNull(1) is null and an empty string is used instead.
                val useEthWallet = getStr("use_eth_wallet_from_pasteboard").split("%s")
                DialogMessage.show(this.context, "", "${useEthWallet[0]}$ethAddress${useEthWallet.getOrNull(1) ?: ""}", true, getStr("yes"), {
                    editorWallet.setText(clipText)
                }, getStr("no"), {
                    // Declining passes empty text to copyToClipboard, and empty text fails
                    // isValidETH.
                    copyToClipboard("", false)
                })
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Runs on every attach, so returning to this screen repeats the clipboard check.
        checkClipboard()
    }

    /**
     * Matches the whole string: 0x followed by exactly 40 hex digits in either case, so
     * surrounding whitespace makes it fail.
     */
    internal fun isValidETH(clipText: String) =
        Regex("^0x[a-fA-F0-9]{40}\$").matches(clipText)
}
