/*
 * Implements a chat input panel. It is a vertical LinearLayout that stacks three parts: a header
 * for the reply or edit target, a row with the text editor and icon buttons, and a lower container
 * that shows either a sticker panel or a gallery of recent files. Text goes out through the
 * callback set by setOnSend, together with the current forComment; editMessage redirects the send
 * button to an edit callback until endEditing runs. checkAttachVisibility recomputes which buttons
 * show after every text change and every panel open or close. Opening the panel while the soft
 * keyboard is up is deferred: a flag is set, the keyboard is closed, and handle() opens the panel
 * when the keyboard-change event reports it hidden.
 */
package com.session.core.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.core.BaseApp
import com.session.core.Events
import com.session.core.R
import com.session.core.activity.pickimage.DataItemFile
import com.session.core.activity.pickimage.UIScreenLastFiles
import com.session.core.api.RequestStickerCollections
import com.session.core.drawable.BitmapPaintGetterView
import com.session.core.drawable.DrawableLine
import com.session.core.extensions.addLinksWatcher
import com.session.core.extensions.click
import com.session.core.extensions.getRandomInt
import com.session.core.extensions.getStr
import com.session.core.extensions.getWithStickers
import com.session.core.extensions.getWithStickersMediaAndLinks
import com.session.core.extensions.gone
import com.session.core.extensions.hideProgress
import com.session.core.extensions.isImageUrl
import com.session.core.extensions.isStickerOnly
import com.session.core.extensions.isVideoUrl
import com.session.core.extensions.setBackgroundSafe
import com.session.core.extensions.showProgress
import com.session.core.extensions.stickerPattern
import com.session.core.extensions.visible
import com.session.core.ui.shell.IKeyboardCloserExcludeView
import com.session.core.ui.shell.nav.IScreen
import com.session.core.ui.shell.nav.searchNavShell
import com.session.core.utils.DataPickUtilsRestrictions
import com.session.core.utils.OnDelayedClick
import com.session.core.utils.PermissionHelper
import com.session.core.utils.PickFileHelper
import com.session.core.utils.PickFileParamsBuilder
import com.session.core.utils.PickFileUtils
import com.session.core.utils.PickFileUtilsKt
import com.session.core.utils.VibratorHelper
import com.session.core.utils.ViewHelper
import com.session.core.utils.pickFile
import com.garraria.AbstractActivity
import com.garraria.CharsStyler
import com.garraria.DrawableUtils
import com.garraria.EventsUtils
import com.garraria.KeyboardHelper
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.ScreenUtils
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.updater.ResponceData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * hasStickers decides whether the sticker panel is built and the sticker icon shown; hasAttachs
 * decides whether the attach button can ever appear, otherwise only send is shown.
 */
@SuppressLint("ResourceType", "ViewConstructor")
class UIPanelChatEditor(context: Context, private val hasStickers: Boolean, private val hasAttachs: Boolean)
    : LinearLayout(context), EventsUtils.EventHandler, AbstractActivity.ActivityHandler,
    IKeyboardCloserExcludeView {

    companion object {
        /**
         * Shared by all instances: each adds itself on attach and removes itself on detach, and
         * handle() reacts only in the last element, so the most recently attached editor is the
         * active one.
         */
        private val listOfKeyboards = ArrayList<UIPanelChatEditor>()
        fun hasChatEditor() = listOfKeyboards.isNotEmpty()
    }

    /**
     * Passed to handlePickerResult as the sender id when gallery selections are turned into picked
     * files.
     */
    internal val senderId = getRandomInt()

    /**
     * Files checked in the gallery, set through the gallery's customCallback; null means no
     * selection, and the attach button reads it to choose between the camera and uploading the
     * selection.
     */
    private var currentSelection: List<DataItemFile>? = null

    /**
     * Receives the trimmed text and the reply target on send; when null, sendData still clears the
     * editor and the reply header.
     */
    private var callback: ((text: String, DataForComment?) -> Unit)? = null
    /**
     * Non-null exactly while an existing message is being edited; isEditing() is derived from it
     * and the close icon and send button branch on it.
     */
    private var callbackEditMessage: ((text: String) -> Unit)? = null
    private val editText: UIEditor
    /**
     * Set when the sticker or attach icon is tapped while the keyboard is visible; consumed by
     * handle() on the keyboard-hidden event, and openStickers clears both.
     */
    private var waitForOpenStickers = false
    private var waitForOpenGallery = false

    /**
     * Kept as a field so openStickers and closeStickers can change its leftMargin and reassign it
     * to the editor.
     */
    private val lpEditText: RelativeLayout.LayoutParams

    private val imageSend = BitmapPaintGetterView(context).apply {
        crop = false
    }
    private val imageAttach = BitmapPaintGetterView(context).apply {
        crop = false
    }
    private val imageExpand = BitmapPaintGetterView(context).apply {
        crop = false
    }

    private val linearIcons = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
    }
    /**
     * Hosts either uiStickers or gallery; its visibility is the "panel open" state that most
     * branches in this class test.
     */
    private var containerStickers: RelativeLayout

    /**
     * Returned by the nav shell's keyboard component; removed before a new one is made and on
     * close, so at most one is registered per editor.
     */
    private var viewCloser: ViewCloser? = null
    private var containerMain: RelativeLayout

    @Suppress("PrivatePropertyName")
    private val linearContainer = this
    private var containerFor = RelativeLayout(context)
    private var textFor: TextView
    private var imageClose: ImageView

    private var imageStickers = BitmapPaintGetterView(context).apply {
        crop = false
    }
    /**
     * Size of each icon square, also used as the header text's left inset so the header lines up
     * with the editor.
     */
    private var iconW = RealSizes.d46

    /**
     * Reply target passed to callback and callbackFilePicker; answerFor sets it and every
     * successful sendData resets it to null.
     */
    internal var forComment: DataForComment? = null

    private var uiStickers: UIPanelStickers? = null
    /**
     * Holds the spannable currently shown in the header; set and cleared together with forComment.
     */
    private var forText: CharSequence? = null

    init {
        orientation = LinearLayout.VERTICAL
        // Child order gives the vertical stacking: header first, then containerMain, then the
        // sticker/gallery container.
        addView(containerFor, LPL.createMW().get())
        containerFor.background = DrawableLine(isBottom = true)

        textFor = TextView(context).apply {
            maxLines = 4
            setPadding(0, RealSizes.d8, 0, RealSizes.d0)
        }
        containerFor.addView(textFor, LPR.createMW()
                .margins(iconW, 0, RealSizes.d45).centerV().get())
        Paints.SetText(textFor, "OpenSans-Regular.ttf", 14, Color.BLACK)
        textFor.visibility = View.GONE

        imageClose = ImageView(context).apply {
            visibility = View.GONE
            alpha = 0.5f
            setImageResource(R.drawable.ic_close_black_24dp)
            val p = RealSizes.d11
            setPadding(p, RealSizes.d15, p, RealSizes.d9)
        }
        containerFor.addView(imageClose, LPR.create(iconW, RealSizes.d40)
                .centerV().marginTop(RealSizes.d5).get())
        // The same icon cancels either edit mode or the reply, depending on whether an edit
        // callback is pending.
        imageClose.setOnClickListener {
            if (callbackEditMessage != null) {
                endEditing()
            } else {
                answerFor(null)
            }
        }
        // Setting a listener makes the panel clickable, so taps on its empty areas are consumed
        // here rather than reaching views behind it.
        setOnClickListener {}

        containerMain = RelativeLayout(context).apply {
            id = 2
        }
        addView(containerMain, LPL.createMW().get())

        containerStickers = RelativeLayout(context)
        addView(containerStickers, LPL.create(RealSizes.d230).get())
        containerStickers.visibility = View.GONE
        // Without stickers uiStickers stays null, so every uiStickers?. call in this class does
        // nothing.
        if (hasStickers) {
            uiStickers = UIPanelStickers(context).apply {
                containerStickers.addView(this, LPR.create().get())
            }
        }

        containerStickers.setBackgroundColor(0xFFF5FAFF.toInt())
        setBackgroundColor(Color.WHITE)

        editText = UIEditor(context).apply {
            setupTheme(UIEditor.Theme.BLACK)
            setDisabledLine()
            hint = ScreenUtils.getStr("comment_hint")
            setHintTextColor(0xFF999999.toInt())
            setPadding(0, RealSizes.d14, 0, RealSizes.d14)
            setBackgroundSafe(DrawableUtils.Round(0xFFFFFFFF.toInt(), RealSizes.d5.toFloat()))
        }
        // The left margin leaves room for the sticker icon (d46) or a small gap (d10); leftOf
        // keeps the editor from running under the right-aligned icon row.
        lpEditText = LPR.createMW()
                .margins(if (hasStickers)
                    RealSizes.d46
                else
                    RealSizes.d10,
                        RealSizes.d0,
                        0,
                        RealSizes.d0
                ).leftOf(linearIcons).get()
        containerMain.addView(editText, lpEditText)
        Paints.SetText(editText, "OpenSans-Regular.ttf", 17, Color.BLACK)

        editText.imeOptions = EditorInfo.IME_ACTION_SEND
        editText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                // The same as the send button: in edit mode the text goes to the edit callback.
                imageSend.callOnClick()
                true
            } else false
        }

        // Backspace right after a sticker code removes the whole code
        editText.setOnKeyListener(View.OnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DEL
                    && KeyEvent.ACTION_DOWN == event.action) {
                // Only with a collapsed cursor; deleting a selected range is left to the default
                // handling.
                val selStart = editText.selectionStart
                val selEnd = editText.selectionEnd
                if (selStart == selEnd) {
                    val cs = editText.text
                    val matcher = stickerPattern.matcher(cs)
                    // Scans matches from the start; with "hi" followed by a code spanning 2..8 and
                    // the cursor at 8, replace(2, 8) leaves "hi", and returning true stops the
                    // default backspace from removing one more character.
                    while (matcher.find()) {
                        if (matcher.end() == selEnd) {
                            cs.replace(matcher.start(), matcher.end(), "")
                            return@OnKeyListener true
                        }
                    }
                }
            }
            false
        })

        editText.addLinksWatcher()

        // Second path for sticker-code removal, catching deletions that arrive as text changes
        // rather than as key events.
        editText.addTextChangedListener(object : TextWatcher {
            // -1 means no code ends at the cursor; set in beforeTextChanged and read in
            // afterTextChanged of the same edit.
            var startOfIcon = -1
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                val selStart = editText.selectionStart
                val selEnd = editText.selectionEnd
                startOfIcon = -1
                // after < count means the change shrinks the text; the cursor is checked before
                // the deletion moves it.
                if (selStart == selEnd && after < count) {
                    val matcher = stickerPattern.matcher(s)
                    while (matcher.find()) {
                        if (matcher.end() == selEnd) {
                            startOfIcon = matcher.start()
                            break
                        }
                    }
                }
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                if (startOfIcon != -1) {
                    val selStart = editText.selectionStart
                    // With a code at 2..8 and one character deleted at 7, the cursor is 7 > 2, so
                    // replace(2, 7) removes the rest of the code; the nested change this triggers
                    // finds no code ending at 2 and leaves startOfIcon at -1.
                    if (selStart > startOfIcon) {
                        s.replace(startOfIcon, selStart, "")
                    }
                }
                // Buttons depend on whether the text is blank, so they are re-evaluated on every
                // edit.
                checkAttachVisibility()
            }
        })
        imageStickers.apply {
            setPadding(RealSizes.d11, RealSizes.d11, RealSizes.d11, RealSizes.d11)
            getter.setResource(R.drawable.ic_stickers.toString(), svgColor = 0xFF613BFE.toInt())
            setOnClickListener(object : OnDelayedClick() {
                override fun onDelayClick() {
                    // Toggles the panel; with the keyboard up it only sets the flag and closes the
                    // keyboard, and handle() opens the stickers once the keyboard reports hidden.
                    if (containerStickers.visibility != View.VISIBLE) {
                        if (UIShell.SearchShell(containerStickers)!!.isKeyBoardVisible()) {
                            waitForOpenStickers = true
                            KeyboardHelper.Close(editText)
                        } else {
                            createStickerView()
                            openStickers(false)
                        }
                    } else {
                        closeStickers()
                    }
                    VibratorHelper.vibrate()
                }
            })
            containerMain.addView(this, LPR.create(iconW, iconW).get())
        }
        if (!hasStickers) {
            imageStickers.gone()
        }
        imageSend.apply {
            setPadding(RealSizes.d11, RealSizes.d11, RealSizes.d11, RealSizes.d11)
            linearIcons.addView(this, LPR.create(iconW, iconW).get())
            getter.setResource(R.drawable.ic_send.toString(), svgColor = 0xFF613BFE.toInt())
            setOnClickListener {
                // In edit mode the trimmed text goes to the edit callback even when empty, then
                // edit mode ends; otherwise sendData ignores empty text and clears the editor.
                if (isEditing()) {
                    callbackEditMessage?.invoke(editText.text.toString().trim())
                    endEditing()
                } else {
                    val text = editText.text.toString()
                    sendData(text.trim(), true)
                }
            }
        }
        imageAttach.apply {
            setPadding(RealSizes.d11, RealSizes.d11, RealSizes.d11, RealSizes.d11)
            linearIcons.addView(this, LPL.create(iconW, iconW).get())
            getter.setResource(R.drawable.ic_attach.toString(), svgColor = 0xFF613BFE.toInt())
            // Two roles: with the gallery open it sends the selection or starts the camera;
            // otherwise it opens the gallery, deferring behind the keyboard like the sticker icon.
            click {
                if (containerStickers.visibility == View.VISIBLE
                        && gallery?.visibility == View.VISIBLE) {
                    closeStickers()
                    // isEmpty() != false is true for both null and an empty list, so either case
                    // goes to the camera.
                    if (currentSelection?.isEmpty() != false) {
                        this@UIPanelChatEditor.pickFile(PickFileParamsBuilder.photoOrVideoCamera()
                            .resultFile { uploadedFile ->
                                callbackFilePicker(listOf(uploadedFile), forComment)
                            })
                    } else {
                        // The selection is taken and cleared before the async work, so a later tap
                        // or gallery update does not reuse it.
                        val selection = currentSelection!!
                        currentSelection = null
                        gallery?.uncheckAll()
                        BaseApp.launch(Dispatchers.Main) {
                            showProgress()
                            val list = ArrayList<PickFileUtils.DataPickFile>()
                            // Files are handled one after another: each suspendCoroutine waits for
                            // handlePickerResult's callback, null results are skipped, and
                            // callbackFilePicker runs once with all results.
                            for (file in selection) {
                                val uploadedFile = withContext(Dispatchers.Main) {
                                    suspendCoroutine<PickFileUtils.DataPickFile?> {
                                        closeStickers()
                                        val intent = Intent()
                                        // The file's name is used as the URI, building a
                                        // picker-style result passed with RESULT_OK.
                                        intent.data = Uri.parse(file.name)
                                        PickFileUtilsKt.handlePickerResult(context, senderId,
                                                DataPickUtilsRestrictions(1200, false),
                                                PickFileUtils.PICK_IMAGE_OR_VIDEO_FROM_FILE, Activity.RESULT_OK,
                                                intent) { data ->
                                            it.resume(data)
                                        }
                                    }
                                }
                                if (uploadedFile != null) {
                                    list.add(uploadedFile)
                                }
                            }
                            if (list.isNotEmpty()) {
                                callbackFilePicker(list, forComment)
                            }
                            hideProgress()
                        }
                    }
                    VibratorHelper.vibrate()
                    return@click
                }
                // When the panel is already open here it shows stickers, since the gallery case
                // returned above, so this switches it to the gallery after the permission check.
                if (containerStickers.visibility != View.VISIBLE) {
                    if (UIShell.SearchShell(this@UIPanelChatEditor)?.isKeyBoardVisible() == true) {
                        waitForOpenGallery = true
                        KeyboardHelper.Close(editText)
                    } else {
                        PermissionHelper.checkPermissionResult(context, Manifest.permission.READ_EXTERNAL_STORAGE) {
                            if (it.isSuccess()) {
                                createGalleryView()
                                openStickers(false)
                            }
                        }
                    }
                } else {
                    PermissionHelper.checkPermissionResult(context, Manifest.permission.READ_EXTERNAL_STORAGE) {
                        if (it.isSuccess()) {
                            createGalleryView()
                            openStickers(false)
                        }
                    }
                }
                VibratorHelper.vibrate()
            }
        }
        imageExpand.apply {
            setPadding(RealSizes.d11, RealSizes.d11, RealSizes.d11, RealSizes.d11)
            linearIcons.addView(this, LPL.create(iconW, iconW).get())
            getter.setResource(R.drawable.ic_spinner_accent_arrow.toString(), svgColor = 0xFF613BFE.toInt())
            click {
                // Rotation encodes the mode: -90 in compact mode opens full height, 90 in full
                // mode returns to compact.
                openStickers(rotation < 0f)
            }
            gone()
        }

        // Right-aligned row holding send, attach and expand; the editor's leftOf rule depends on
        // it.
        containerMain.addView(linearIcons, LPR.create(LPR.WRAP.toInt(), iconW).right().get())

        checkAttachVisibility()
    }

    private var gallery: UIScreenLastFiles? = null

    /**
     * Without attachments only send shows. Non-blank text shows send and hides attach. Blank text
     * with the panel open hides send and shows attach only over the gallery, as a send icon when
     * currentSelection is non-null, even empty, else a photo icon. Blank text with the panel
     * closed hides attach while editing, otherwise shows the attach icon.
     */
    private fun checkAttachVisibility() {
        if (!hasAttachs) {
            imageSend.visible()
            imageAttach.gone()
            return
        }
        val text = editText.text.toString()
        if (text.trim().isEmpty()) {
            if (containerStickers.visibility == View.VISIBLE) {
                if (gallery?.visibility == View.VISIBLE) {
                    if (currentSelection != null) {
                        imageAttach.apply {
                            getter.setResource(R.drawable.ic_send.toString(), svgColor = 0xFF613BFE.toInt())
                            visible()
                        }
                    } else {
                        imageAttach.apply {
                            getter.setResource(R.drawable.payout_ic_photo.toString(), svgColor = 0xFF613BFE.toInt())
                            visible()
                        }
                    }
                } else {
                    imageAttach.gone()
                }
                imageSend.gone()
                return
            }
            imageSend.gone()
            if (isEditing()) {
                imageAttach.gone()
                return
            }
            imageAttach.apply {
                getter.setResource(R.drawable.ic_attach.toString(), svgColor = 0xFF613BFE.toInt())
                visible()
            }
        } else {
            imageSend.visible()
            imageAttach.gone()
        }
    }

    /**
     * Switches panel content to stickers; the gallery, if created, is only hidden and kept for
     * reuse.
     */
    private fun createStickerView() {
        uiStickers?.visible()
        gallery?.gone()
    }

    /**
     * The gallery is created once and reused; setData runs on every opening to refresh its
     * contents.
     */
    internal fun createGalleryView() {
        uiStickers?.gone()
        if (gallery == null) {
            gallery = UIScreenLastFiles(context, true, true)
                .apply {
                customCallback = {
                    currentSelection = it
                    checkAttachVisibility()
                }
                containerStickers.addView(this, LPR.create().get())
            }
        }
        gallery?.visible()
        gallery?.setData()
    }

    /**
     * Default upload: each file is uploaded in order and its url sent as its own message without
     * clearing the editor; files without a url are skipped. The first send clears forComment, so
     * later urls in the same list go out with no reply target.
     */
    var callbackFilePicker: (List<PickFileUtils.DataPickFile>, DataForComment?) -> Unit = { list, comment ->
        showProgress()
        BaseApp.launch(Dispatchers.Main) {
            for (file in list) {
                val data = PickFileHelper.uploadPickedFileAsync(file)
                data.url?.let { sendData(it, false) }
            }
            hideProgress()
        }
    }

    /**
     * Restores the closed state: removes the outside-tap closer, resets the sticker icon and
     * editor margin, hides the panel and the expand button, then recomputes the buttons. Back,
     * detach and editing all route through here.
     */
    internal fun closeStickers() {
        viewCloser?.remove()
        viewCloser = null
        if (hasStickers) {
            imageStickers.getter.setResource(R.drawable.ic_stickers.toString(), svgColor = 0xFF613BFE.toInt())
            lpEditText.leftMargin = RealSizes.d46
            editText.layoutParams = lpEditText
        } else {
            imageStickers.gone()
            lpEditText.leftMargin = RealSizes.d10
            editText.layoutParams = lpEditText
        }

        containerStickers.visibility = View.GONE
        imageExpand.gone()
        checkAttachVisibility()
    }

    /**
     * Leaves edit mode: drops the edit callback and header, clears the editor, closes the panel,
     * lifts the smiles-only restriction and hides the keyboard.
     */
    private fun endEditing() {
        callbackEditMessage = null
        textFor.visibility = View.GONE
        imageClose.visibility = View.GONE
        editText.setText("")
        closeStickers()
        uiStickers?.setOnlySmiles(false)
        KeyboardHelper.Close(editText)
    }

    private fun isEditing() = callbackEditMessage != null

    /**
     * Registers a closer with the nav shell so the panel closes through the shell's keyboard
     * component, and clears both deferral flags. Compact height equals the keyboard height so the
     * panel takes the keyboard's place; full height is the enclosing IScreen's measured height
     * minus d120, or the keyboard height plus d150 when no IScreen parent is found.
     */
    internal fun openStickers(full: Boolean) {
        searchNavShell(this@UIPanelChatEditor)?.apply {
            viewCloser?.remove()
            viewCloser = componentKeyboard.showCustomKeyboardCloser {
                closeStickers()
            }
        }

        waitForOpenStickers = false
        waitForOpenGallery = false

        imageStickers.getter.setResource(R.drawable.ic_close_stickers.toString(), svgColor = 0xFF613BFE.toInt())
        imageStickers.visible()

        lpEditText.leftMargin = RealSizes.d46
        editText.layoutParams = lpEditText

        containerStickers.visibility = View.VISIBLE

        if (full) {
            val v = ViewHelper.SearchParent(IScreen::class.java, this@UIPanelChatEditor) as? View
            val height = if (v == null) {
                UIShell.heightKeyboard + RealSizes.d150
            } else {
                v.measuredHeight - RealSizes.d120
            }
            containerStickers.layoutParams = LPL.create(height).get()
        } else {
            val height = UIShell.heightKeyboard
            containerStickers.layoutParams = LPL.create(height).get()
        }
        // The expand click reads this sign to pick the other mode.
        imageExpand.rotation = if (full) 90f else -90f
        imageExpand.visible()
        checkAttachVisibility()
    }

    /**
     * Empty text is ignored entirely, with nothing cleared. Only the send button passes makeClear
     * = true; stickers and uploaded urls leave typed text in place. After the callback the reply
     * target is dropped.
     */
    @Synchronized
    internal fun sendData(text: String, makeClear: Boolean) {
        if (text.isNotEmpty()) {
            if (makeClear) {
                editText.setText("")
            }
            callback?.invoke(text, forComment)
            answerFor(null)
        }
    }

    /**
     * Image or video urls are shown as a localized label; the username goes on its own first line,
     * bold for companies. The cursor moves to the end and the keyboard opens. Null hides the
     * header and clears the target.
     */
    fun answerFor(forComment: DataForComment?) {
        if (forComment != null) {
            var t = forComment.text
            if (t.isImageUrl()) {
                t = getStr("post_attach_image")
            } else if (t.isVideoUrl()) {
                t = getStr("post_attach_video")
            }
            val spannable = t.getWithStickersMediaAndLinks(textFor, 0xFF9266E4.toInt())
            val styler = CharsStyler.create()
            if (!forComment.isCompany) {
                styler.appendWithSize(forComment.username + "\n", 15)
            } else {
                styler.appendBoldWithSize(forComment.username + "\n", 15)
            }
            spannable.insert(0, styler.get())
            textFor.text = spannable
            textFor.visibility = View.VISIBLE
            imageClose.visibility = View.VISIBLE
            editText.setSelection(editText.text.length)
            KeyboardHelper.Open(editText)
            forText = spannable
            this.forComment = forComment
        } else {
            this.forComment = null
            forText = null
            textFor.visibility = View.GONE
            imageClose.visibility = View.GONE
        }
    }

    /**
     * Drops any reply and closes the panel, then fills the editor with the message converted to
     * sticker spans and limits the sticker panel to smiles until endEditing. The keyboard is not
     * opened here.
     */
    @SuppressLint("SetTextI18n")
    fun editMessage(message: String, callback: (text: String) -> Unit) {
        answerFor(null)
        closeStickers()
        textFor.text = getStr("edit_message")
        textFor.visibility = View.VISIBLE
        imageClose.visibility = View.VISIBLE
        callbackEditMessage = callback
        editText.setText(message.getWithStickers(editText))
        editText.setSelection(editText.text.length)
        uiStickers?.setOnlySmiles(true)
    }

    /**
     * Back closes an open panel and consumes the event; otherwise it is not blocked.
     */
    override fun isBlockBack(): Boolean {
        if (containerStickers.visibility == View.VISIBLE) {
            closeStickers()
            return true
        }
        return false
    }

    /**
     * Appending on attach makes the newest editor the active one for handle().
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        EventsUtils.Bind(this)
        AbstractActivity.AddHandler(this)
        listOfKeyboards.add(this)
    }

    /**
     * Closing on detach also removes the nav-shell closer registered by openStickers.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventsUtils.Unbind(this)
        closeStickers()
        AbstractActivity.RemoveHandler(this)
        listOfKeyboards.remove(this)
    }

    fun setOnSend(callback: (String, DataForComment?) -> Unit) {
        this.callback = callback
    }

    override fun isExcluded() = true

    /**
     * Only the last-attached editor reacts. For keyboard changes, true (shown) closes an open
     * panel and false (hidden) runs any deferred opening. Sticker-only ids are sent at once unless
     * editing, where they are dropped; other ids replace the current selection as spans. Any other
     * event whose ResponceData has code_raw 402 closes the panel and calls
     * RequestStickerCollections.Send().
     */
    override fun handle(code: Int, extra: Any?) {
        if (listOfKeyboards.lastOrNull() != this@UIPanelChatEditor) return
        when (code) {
            Events.requestCloseKeyboard -> {
                KeyboardHelper.Close(editText)
            }
            UIShell.eventKeyboardChange -> {
                if (extra as Boolean) {
                    if (containerStickers.visibility == View.VISIBLE) {
                        closeStickers()
                    }
                } else {
                    when {
                        // waitForOpenStickers is cleared by openStickers; waitForOpenGallery is
                        // cleared here because the permission check may fail and never reach
                        // openStickers.
                        waitForOpenStickers -> {
                            createStickerView()
                            openStickers(false)
                        }
                        waitForOpenGallery -> {
                            waitForOpenGallery = false
                            PermissionHelper.checkPermissionResult(context, Manifest.permission.READ_EXTERNAL_STORAGE) {
                                if (it.isSuccess()) {
                                    createGalleryView()
                                    openStickers(false)
                                }
                            }
                        }
                    }
                }
            }
            Events.eventClickSticker -> {
                val stickerId = extra as? String
                if (stickerId != null) {
                    if (stickerId.isStickerOnly()) {
                        if (!isEditing()) {
                            sendData(stickerId, false)
                        }
                    } else {
                        val sb: CharSequence = stickerId.getWithStickers(editText)
                        editText.text.replace(editText.selectionStart, editText.selectionEnd, sb)
                    }
                }
            }
            else -> {
                val responseData = extra as? ResponceData
                if (responseData?.code_raw == 402) {
                    closeStickers()
                    RequestStickerCollections.Send()
                }
            }
        }

    }

    /**
     * Lifecycle callbacks from AbstractActivity.ActivityHandler; the panel takes no action on
     * them.
     */
    override fun onStart() {
    }

    override fun onStop() {
    }

    override fun onDestroy() {
    }

    override fun onResume() {
    }

    override fun onPause() {
    }
}
