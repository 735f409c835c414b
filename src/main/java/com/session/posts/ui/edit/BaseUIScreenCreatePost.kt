/*
 * Builds the shared screen for creating or editing a post. It is a vertical container holding an
 * author header, group spinner, "on behalf" toggle, period selector, attach button, title and text
 * block, plus a floating attach button that hovers beside the caret. A repeating task runs while
 * the screen is attached to a window, and onLayout also runs it; both re-place the floating button
 * from the focused editor's caret. Subclasses supply onAddAttach, report focus through
 * setFocusedEditor, and call updateContainerItems after changing the container so attach controls
 * toggle and adjacent text blocks merge.
 */
package com.session.posts.ui.edit

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.setPadding
import com.session.core.api.requestProfile
import com.session.core.data.DataPost
import com.session.core.extensions.click
import com.session.core.extensions.elevationSafe
import com.session.core.extensions.getChildAtOrNull
import com.session.core.extensions.getStr
import com.session.core.extensions.gone
import com.session.core.extensions.removeFromParent
import com.session.core.extensions.setBackgroundSafe
import com.session.core.ui.UICheckBox
import com.session.core.ui.UICircleImage
import com.session.core.ui.UIEditor
import com.session.core.ui.UISpinner
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUILinear
import com.session.core.ui.shell.setExcludeKeyboardCloser
import com.session.core.utils.BitmapHelper
import com.session.core.utils.PaintsSessia
import com.session.posts.ui.community.UIItemCommunity
import com.session.posts.ui.community.UIItemCommunityAdd
import com.garraria.DrawableUtils
import com.garraria.EventsUtils
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.RepeatingTask
import com.garraria.image.ImageLoader
import com.garraria.setting.SettingHelper
import com.garraria.shorts.LPL
import com.garraria.updater.ListVisualizer

/**
 * A postId of null means a new post and any other value means editing; a type of 3 selects the
 * event titles in getTitle.
 */
abstract class BaseUIScreenCreatePost(context: Context,
                                      protected var type: Int,
                                      protected val postId: Int? = null): BaseScreen(context) {

    companion object {
        const val colorBlock = 0xFFF6F6F6.toInt()
        @JvmField
        var canAppendAttacher = true

        /**
         * Runs once for the class, not per screen, so both community item factories are registered
         * before any instance lists communities.
         */
        init {
            ListVisualizer.Register("UIScreenCommunitiesSubtypeCommunity") { UIItemCommunity(it) }
            ListVisualizer.Register("UIScreenCommunitiesSubtypeCommunityAdd") { UIItemCommunityAdd(it) }
        }
    }

    /**
     * Created on first access only, and every instance passes the same storage id.
     */
    protected val storage: SettingHelper.Storage<DataPost> by lazy {
        SettingHelper.Storage.Create(EventsUtils.Id("StorageDraftPost"))
    }

    /**
     * For example, a type of 3 with a postId of 42 resolves "ui_posts_edit_event_title", and a
     * type of 1 with no postId resolves "ui_posts_create_post_title".
     */
    override fun getTitle(): CharSequence? {
        return when (type) {
            3 -> if (postId == null) {
                getStr("ui_posts_create_event_title")
            } else {
                getStr("ui_posts_edit_event_title")
            }

            else -> if (postId == null) {
                getStr("ui_posts_create_post_title")
            } else {
                getStr("ui_posts_edit_post_title")
            }
        }
    }

    override fun getIcons(): ArrayList<DataShellIcon>? {
        return null
    }

    /**
     * A new post of type 2 gives "/post/add/2", while editing post 15 gives "/post/edit/15"
     * whatever the type.
     */
    override fun getInAppUrl() = if (postId == null) {
        "/post/add/$type"
    } else {
        "/post/edit/$postId"
    }

    /**
     * Read once at construction, and setCircleImage uses it for the user's avatar and name when
     * not posting on behalf of a community.
     */
    private val profile = requestProfile.cacheData
    protected var communityId: Int? = null
    protected var communityColor: String? = null
    protected var communityLogo: String? = null

    protected val titleItem: PostTitleView = PostTitleView(context)
    private val imageProfile = UICircleImage(context)
    private val nameProfile = TextView(context).apply { gravity = Gravity.CENTER_VERTICAL }
    /**
     * Also sizes the header avatar, so the avatar and the floating button share one dimension.
     */
    private val floatingButtonSize = RealSizes.d40
    /**
     * Starts gone. It is added to the screen rather than the container, and layoutCursorBy places
     * it by direct layout calls.
     */
    protected val floatingButton = ImageView(context).apply {
        setPadding(RealSizes.d10)
        scaleType = ImageView.ScaleType.FIT_CENTER
        setImageResource(com.session.core.R.drawable.ic_attach)
        setBackgroundSafe(DrawableUtils.Round(colorBlock, RealSizes.f20))
        elevationSafe(RealSizes.f10)
        alpha = 0.7f
        setExcludeKeyboardCloser()
        gone()
    }
    /**
     * Forwards each chosen attachment to the subclass through onAddAttach; this class never adds
     * the panel to the container itself.
     */
    protected val panelAddAttach = UIItemAddAttachPanel(context) {
        onAddAttach(it)
    }.apply { layoutParams = LPL.createMW().get() }

    private val headerItem = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        setBackgroundColor(Color.WHITE)
        addView(imageProfile, LPL.create(floatingButtonSize, floatingButtonSize)
            .margins(RealSizes.d16, RealSizes.d8, RealSizes.d16, RealSizes.d8).get())
        addView(nameProfile, LPL.create().marginRight(RealSizes.d16).get())
    }

    protected val spinnerGroups = UISpinner(context).apply {
        setHintText(getStr("ui_posts_spinner_group_hint"))
        setupTheme(UIEditor.Theme.BLACK)
        Paints.SetText(getEditor(), "OpenSans-SemiBold.ttf", 16, Color.BLACK)
    }
    protected val onBehalfCheckBox = UICheckBox(context)
    /**
     * Tapping anywhere in the row flips the checkbox and refreshes the header, so the avatar and
     * name follow the toggle.
     */
    protected val onBehalfContainer = LinearLayout(context).apply {
        setPadding(0, 0, 0, RealSizes.d4)
        orientation = LinearLayout.HORIZONTAL
        addView(onBehalfCheckBox, LPL.create(RealSizes.d25, RealSizes.d25).get())
        addView(TextView(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            PaintsSessia.SetBlack(this, 14)
            text = getStr("screen_create_post_on_behalf_title")
        }, LPL.create().marginLeft(RealSizes.d12).get())
        click {
            onBehalfCheckBox.setChecked(!onBehalfCheckBox.isChecked(), true)
            setCircleImage()
        }
        gone()
    }

    protected val mainItemText = PostTextBlockView(context)
    protected val addImageFrame = UIItemAddAttachButton(context)
    protected val periodSelector = UIPeriodSelector(context)
    /**
     * FOCUS_BEFORE_DESCENDANTS lets the container take focus ahead of its editors. The bottom
     * padding keeps room below the last block.
     */
    protected val container = getUILinear().apply {
        isFocusable = true
        isFocusableInTouchMode = true
        descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS
        setPadding(0, 0, 0, RealSizes.d50)
    }

    /**
     * Re-checks the caret with a timeout of 200 between runs, so the floating button follows
     * typing without needing a layout pass.
     */
    private val service = object: RepeatingTask() {
        override fun process() = updateCursorState()
        override fun getTimeout() = 200
    }

    /**
     * Returns the value before incrementing, so the first call yields Int.MIN_VALUE and the next
     * one yields Int.MIN_VALUE + 1.
     */
    protected var generatedId = Int.MIN_VALUE
    protected fun generateId() = generatedId++

    init {
        setBackgroundColor(Color.WHITE)

        // This order sets both the on-screen order and the order that updateContainerItems walks.
        container.apply {
            addView(headerItem, LPL.createMW().marginTop(RealSizes.d8).get())
            addView(spinnerGroups, LPL.createMW().margins(RealSizes.d16, RealSizes.d8, RealSizes.d16).get())
            addView(onBehalfContainer, LPL.createWrap().margins(RealSizes.d16, RealSizes.d8, RealSizes.d16).get())
            addView(periodSelector, LPL.createMW()
                .margins(RealSizes.d16, RealSizes.d8, RealSizes.d16, RealSizes.d16).get())
            addView(addImageFrame)
            addView(titleItem, LPL.createMW().get())
            addView(mainItemText, LPL.createMW().get())
        }

        addView(floatingButton)

    }

    /**
     * When the checkbox is checked, the header shows the community logo on a coloured oval and the
     * spinner's text. Otherwise it shows the user's avatar and username.
     */
    protected fun setCircleImage() {
        if (onBehalfCheckBox.isChecked()) {
            val logo = communityLogo
            imageProfile.setPadding(RealSizes.d3)
            if (logo == null) {
                imageProfile.Clear()
            } else {
                ImageLoader.Load(imageProfile, logo)
            }
            // Color.parseColor throws on a null or malformed string, so the oval falls back to
            // colour 0, which is fully transparent.
            val color = try {
                Color.parseColor(communityColor)
            } catch (e: Throwable) {
                null
            }
            imageProfile.setBackgroundSafe(
                DrawableUtils.Oval(color ?: 0)
            )
            Paints.SetText(nameProfile, "OpenSans-Regular.ttf", 14, Color.BLACK)
            nameProfile.text = spinnerGroups.getText()
        } else {
            imageProfile.setPadding(0)
            imageProfile.setBackgroundColor(Color.WHITE)
            BitmapHelper.Load(imageProfile, profile)
            Paints.SetText(nameProfile, "OpenSans-SemiBold.ttf", 14, Color.BLACK)
            nameProfile.text = profile.getUsername()
        }
    }

    private var focusedViewET: UIEditor? = null
    private var etCursorPositionX = 0
    private var etCursorPositionY = 0

    abstract fun onAddAttach(attach: MediaAttachment)

    /**
     * Passing null hides the floating button; a non-null editor makes it visible until the next
     * caret check decides its place.
     */
    internal fun setFocusedEditor(editor: UIEditor? = null) {
        focusedViewET = editor
        floatingButton.visibility = if (editor == null) View.INVISIBLE else View.VISIBLE
    }

    /**
     * Only a collapsed selection, a plain caret, can place the button; a selected range or no
     * focused editor hides it.
     */
    internal fun updateCursorState() {
        val lastET = focusedViewET
        if (lastET != null && lastET.selectionStart == lastET.selectionEnd) {
            layoutCursorBy(lastET)
        } else {
            floatingButton.visibility = View.INVISIBLE
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        service.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        service.stop()
    }

    /**
     * Runs after the parent's layout pass so the button's manual position is re-applied rather
     * than left where that pass put it.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        updateCursorState()
    }

    // The attach button is shown next to the cursor only while it sits on an empty line
    private fun layoutCursorBy(editor: UIEditor) {
        val dp32 = RealSizes.d32
        val dp30 = RealSizes.d30

        val array = intArrayOf(0, 0)
        editor.getLocationOnScreen(array)

        val selection = editor.selectionStart
        val layout = editor.layout
        // Reads the caret's line so its vertical position can be taken from the line's baseline
        // and ascent.
        val line = layout.getLineForOffset(selection)
        val baseline = layout.getLineBaseline(line)
        val ascent = layout.getLineAscent(line)

        val maxX = layout.getLineRight(line)
        val currentX = layout.getPrimaryHorizontal(selection).toInt()
        // The button shows only when the caret sits at x 0 and the line's right edge is 0, that
        // is, on an empty line. A caret at the start of "abc" has x 0 but a right edge above 0, so
        // the button hides.
        if (currentX != 0 || maxX != 0f) {
            floatingButton.visibility = View.INVISIBLE
            return
        }
        floatingButton.visibility = View.VISIBLE

        etCursorPositionX = array[0] + currentX
        // Ascent is negative, so baseline plus ascent gives the top of the caret's line in screen
        // coordinates.
        etCursorPositionY = array[1] + baseline + ascent

        // For example, with the caret x at 700, a size of 100, dp32 of 80 and a width of 800, 880
        // exceeds 800, so the button moves 180 left to 520; otherwise it sits dp32 to the right.
        val right: Int = if (etCursorPositionX + floatingButtonSize + dp32 > container.measuredWidth) {
            -floatingButtonSize - dp32
        } else {
            dp32
        }

        etCursorPositionX += right
        // Raises the button above the line by its own height plus dp30.
        etCursorPositionY += -dp30 - floatingButtonSize

        // Calls layout only when the position changed, so a timer tick with an unchanged caret
        // does no layout work.
        if (
            floatingButton.left != etCursorPositionX ||
            floatingButton.top != etCursorPositionY
        ) {
            floatingButton.layout(
                etCursorPositionX,
                etCursorPositionY,
                etCursorPositionX + floatingButtonSize,
                etCursorPositionY + floatingButtonSize
            )
        }
    }

    // Updates attach buttons and merges neighbouring text blocks into one
    protected fun updateContainerItems() {
        var index = 0
        var containerChildCount = container.childCount

        // Stops at the second-to-last child because each step compares a pair. After a merge the
        // index stays put and the count drops, so the text blocks A, B, C fold into A in two
        // steps.
        while (index < containerChildCount - 1) {
            val view = container.getChildAtOrNull(index) ?: break
            val nextView = container.getChildAtOrNull(index + 1) ?: break

            // The standalone attach button is hidden when an attach group directly follows it.
            if (view == addImageFrame) {
                view.visibility = if (nextView is UIItemAttachGroup) View.GONE else View.VISIBLE
            }

            (view as? UIItemAttachGroup)?.showAddAttachPanelMenuButton(nextView !is UIItemAddAttachPanel)
            (view as? UIItemAddAttachButton)?.showAddAttachPanelMenuButton(nextView !is UIItemAddAttachPanel)

            // Only two adjacent PostTextBlockView children trigger a merge; any other pair
            // advances the index.
            val prevBlock = view as? PostTextBlockView
            val nextBlock = nextView as? PostTextBlockView

            if (prevBlock != null && nextBlock != null) {
                collapseNextEditor(prevBlock, nextBlock)
                containerChildCount--
            } else {
                index++
            }
        }
    }

    /**
     * Both texts are trimmed before joining. For example, "Hi " and " there" become "Hi\n\nthere",
     * and an empty previous block yields just "there". If the next block is blank, the previous
     * text is left untouched.
     */
    private fun collapseNextEditor(itemPrev: PostTextBlockView, itemNext: PostTextBlockView) {
        val prevText = itemPrev.editNextTextBlock.text.toString().trim()
        val nextText = itemNext.editNextTextBlock.text.toString().trim()

        if (nextText.isNotBlank()) {
            itemPrev.editNextTextBlock.setText(prevText)
            if (itemPrev.editNextTextBlock.text.isNotEmpty()) {
                itemPrev.editNextTextBlock.append("\n\n")
            }
            itemPrev.editNextTextBlock.append(nextText)
        }

        // The next block is removed in every case, which keeps the caller's child-count decrement
        // correct.
        itemNext.removeFromParent()
    }

}
