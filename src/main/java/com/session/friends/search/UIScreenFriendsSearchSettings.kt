/*
 * Shows an editor for friend-search filters: country, city, gender, photo-only, age range and sort
 * order. The editor works on `localSettings`, a deep copy of the incoming `settings`. The init
 * block builds the widgets and calls `setupForm` to push the copy's values into them. After that,
 * widget handlers write back into `localSettings`, whose change listener calls `checkButton` to
 * enable Apply and Clear by comparing hash codes. Age is held in `ageFrom`/`ageTo` and kept in
 * step across the slider, the label and the range editor by `setAgeFrom`/`setAgeTo`.
 * `validateChanges` decides whether a back press with unsaved edits is intercepted by a
 * confirmation dialog.
 */
package com.session.friends.search

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.view.Gravity
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatRadioButton
import com.session.core.AppConstKt
import com.session.core.Events
import com.session.core.UIButtonGradientSmall
import com.session.core.data.DataItemSegment
import com.session.core.data.ISelectSegment
import com.session.core.dialog.DialogMessage
import com.session.core.drawable.iconUrl
import com.session.core.extensions.click
import com.session.core.extensions.colorWithAlpha
import com.session.core.extensions.getDisplayWidth
import com.session.core.extensions.getStr
import com.session.core.extensions.gone
import com.session.core.extensions.setShadowLayerSafe
import com.session.core.extensions.setWH
import com.session.core.extensions.visible
import com.session.core.interfaces.getCoreUi
import com.session.core.sendEvent
import com.session.core.ui.UIEditor
import com.session.core.ui.UIItemSegment
import com.session.core.ui.UISpinner
import com.session.core.ui.shell.IKeyboardCloserExcludeViewRelativeLayout
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenOnKeyBack
import com.session.core.ui.shell.nav.getUIBottomFrame
import com.session.core.ui.shell.nav.getUILinear
import com.session.core.utils.LinearLayoutUtils
import com.session.core.utils.PaintsSessia
import com.session.friends.ui.items.UIItemIntRangeEditor
import com.garraria.DrawableUtils
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.chars
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.int
import com.garraria.updater.string
import com.innovattic.rangeseekbar.RangeSeekBar
import java.util.Locale

/**
 * The screen writes edits only to `localSettings`. `callback` receives the edited settings either
 * when Apply is tapped or when "yes" is chosen in the leave dialog.
 */
@Keep
class UIScreenFriendsSearchSettings(
    context: Context,
    private val settings: DataResultDynamic,
    private val callback: (DataResultDynamic) -> Unit
) : BaseScreen(context), IScreenOnKeyBack {

    /**
     * Shared sizes and the age bounds; the slider range 0..136 equals maxAgeConst minus
     * minAgeConst.
     */
    companion object {
        private val marginMainConst = RealSizes.d16

        /**
         * Width and height of the flag icon placed before the country name in the country field,
         * used both when picking and when restoring the form.
         */
        internal val countryFlagWidth = RealSizes.d26
        internal val countryFlagHeight = RealSizes.d18

        /**
         * Right margin of the slider; it matches the d65 width of the age label, so the label sits
         * in the space the slider leaves free.
         */
        private val marginRightRange = RealSizes.d65

        const val minAgeConst = 14
        const val maxAgeConst = 150
    }

    /**
     * Mirrors the "country" key. A non-null value enables the city spinner and is the country
     * passed to the city picker.
     */
    private var selectedCountryId: Int? = null

    /**
     * A null `value` means default ordering; `value` is what gets stored under "sort_by".
     */
    class SortOption(val name: String, val value: String?)

    /**
     * Working copy of the filters. `clearForm` replaces this object, so anything attached to it,
     * such as the change listener, must be attached again there.
     */
    internal var localSettings = settings.deepCopy()

    private val spinnerCountry: UISpinner
    /**
     * Declared lateinit but assigned in init. The country click handler reads it only when tapped,
     * which happens after construction.
     */
    internal lateinit var spinnerCity: UISpinner

    private val genderSelector: UIItemSegment

    private val ageRangeText: TextView
    private val ageRangeBar: RangeSeekBar
    /**
     * Toggled from the age label's click handler and kept in sync with the slider by the age
     * setters.
     */
    private lateinit var rangeTextEditor: UIItemIntRangeEditor

    /**
     * Start at the full range. Because the age setters act only on a change, a `setupForm` call
     * with default ages leaves these, the stored keys and the slider untouched.
     */
    private var ageFrom = 14
    private var ageTo = 150

    private val checkBoxPhotoOnly: AppCompatCheckBox
    private val frameCheckBoxPhotoOnly: RelativeLayout

    private val listOfSort = listOf(
        SortOption(getStr("sort_by_default"), null),
        SortOption(getStr("sort_by_rating"), "rating"),
        SortOption(getStr("sort_by_posts"), "posts")
    )
    /**
     * Same order as `listOfSort`, so an index into one list addresses the same option in the
     * other.
     */
    private val listOfSortCheckBox: List<AppCompatRadioButton>
    private val listOfSortCheckBoxContainer: List<RelativeLayout>

    private val buttonApply: UIButtonGradientSmall
    private val buttonClean: UIButtonGradientSmall

    private val frameBottom: RelativeLayout

    /**
     * False while init runs, true afterwards. It is set back to false just before the screen
     * requests its own back navigation, so that navigation is not blocked again.
     */
    private var validateChanges = false

    init {
        // Every write to the copy re-evaluates whether Apply and Clear should be enabled.
        localSettings.onChangeListener = {
            checkButton()
        }

        // Country selector
        spinnerCountry = UISpinner(context).also { view ->
            view.setHintText(getStr("country"))
            view.setupTheme(UIEditor.Theme.BLACK)
            view.click {
                getCoreUi().selectCountry(context) { data ->
                    if (data.id != localSettings.int("country")) {
                        setSelectedCountryId(data.id)
                        // With an icon, the label is the flag span, two spaces and the name;
                        // without one it is the bare name.
                        view.getEditor().setText(data.icon?.let {
                            chars().iconUrl(
                                view.getEditor(),
                                countryFlagWidth,
                                countryFlagHeight,
                                it,
                                null,
                                true
                            ).text("  ").text(data.name)

                        } ?: data.name)

                        // Display data goes under "temp" so `setupForm` can rebuild the field
                        // labels from the settings alone.
                        localSettings.setString(data.icon, "temp", "countryIcon")
                        localSettings.setString(data.name, "temp", "countryName")

                        // A new country invalidates the city, so the city's id, stored name and
                        // field text are all cleared.
                        spinnerCity.getEditor().setText("")
                        localSettings.remove("city")
                        localSettings.remove("temp", "cityName")
                    }
                }
            }
        }

        // City selector
        spinnerCity = UISpinner(context).also { view ->
            view.setHintText(getStr("city"))
            view.setupTheme(UIEditor.Theme.BLACK)

            view.click {
                // With no country selected the tap does nothing; the view is also shown disabled
                // in that case.
                selectedCountryId?.let {
                    getCoreUi().selectCityForFixedCountry(context, it) { data ->
                        localSettings.setInteger(data.id, "city")
                        view.getEditor().setText(data.name ?: "")
                        localSettings.setString(data.name ?: "", "temp", "cityName")
                    }
                }
            }

            // Starts disabled and half-transparent; `setSelectedCountryId` switches it on once a
            // country id exists.
            view.isEnabled = false
            view.alpha = 0.5f
        }

        genderSelector = UIItemSegment(context).also { view ->
            val names = arrayOf<CharSequence>(getStr("any"), getStr("female"), getStr("male"))
            // Segment positions are 0 = any, 1 = female, 2 = male, three equal weights, none
            // checked until `setupForm` runs.
            view.setData(0, DataItemSegment(
                names,
                FloatArray(3) { 1f },
                BooleanArray(3) { false },
                false,
                object : ISelectSegment {
                    override fun onSelect(pos: Int, fromUser: Boolean, data: DataItemSegment) {
                        // Position 0 removes the filter (null). Other positions are shifted down
                        // by one, e.g. male at pos 2 is stored as 1, and `setupForm` reverses
                        // this.
                        localSettings.setInteger(if (pos == 0) null else pos - 1, "gender")
                    }
                }
            ).also { segment ->
                segment.isAccentColors = true
            })
        }

        // Shows the current range as "from-to". Tapping it shows or hides the numeric range
        // editor.
        ageRangeText = TextView(context).also { view ->
            Paints.SetText(view, "OpenSans-SemiBold.ttf", 16, 0xFF9266E4.toInt())
            view.setPadding(0, RealSizes.d4, 0, RealSizes.d4)
            view.text = "14-150"
            view.click {
                if (rangeTextEditor.visibility == VISIBLE) {
                    rangeTextEditor.gone()
                } else {
                    rangeTextEditor.visible()
                }
            }
        }

        // Thumb values are offsets from minAgeConst: value v means age 14 + v, so 0..136 covers
        // ages 14..150.
        ageRangeBar = RangeSeekBar(context).also { view ->
            view.setMin(0)
            view.setMax(136)
            // The built-in track is made transparent because the background drawable below draws
            // both the grey track and the selected segment.
            view.setTrackColor(Color.TRANSPARENT)
            view.setTrackThickness(RealSizes.d5)
            view.setTrackSelectedColor(Color.TRANSPARENT)

            val thumbPaint = Paint().also { paint ->
                paint.isAntiAlias = true
                paint.color = 0xFF9266E4.toInt()
                paint.setShadowLayerSafe(RealSizes.f3, 0f, 0f, Color.argb(75, 0, 0, 0))
            }

            // Rounded thumb with three vertical grip lines
            val thumbDrawable = DrawableUtils.SizedCallbackDrawable({ canvas, rect ->
                Paints.RectF.set(rect)

                canvas.drawRoundRect(Paints.RectF, Paints.RectF.height() / 2, Paints.RectF.height() / 2, thumbPaint)

                val uiSize = RealSizes.f5
                Paints.StrokePaint.color = Color.WHITE.colorWithAlpha(200)
                Paints.StrokePaint.strokeWidth = RealSizes.f1
                val step = RealSizes.f4
                // The start is chosen so the middle line lands at the centre. For example, a 30 px
                // wide thumb with a 4 px step starts at left + 11, giving lines at 11, 15 and 19.
                var x = rect.left + (rect.width() - 2 * step) / 2
                val y = rect.top + (rect.height() - uiSize) / 2
                repeat(3) {
                    canvas.drawLine(x, y, x, y + uiSize, Paints.StrokePaint)
                    x += step
                }
            }, RealSizes.d30, RealSizes.d15)
            view.setMinThumbDrawable(thumbDrawable)
            view.setMaxThumbDrawable(thumbDrawable)

            val activePaint = AppConstKt.shellGradient
            // Draws a grey rounded track inset by d16 on each side, then fills the part between
            // the two thumbs with the shared gradient paint.
            view.setBackground(DrawableUtils.CallbackDrawable { canvas, rect ->
                val margins = RealSizes.d16
                val height = RealSizes.d10

                Paints.RectF.setWH(margins, (rect.height() - height) / 2, rect.width() - margins * 2, height)
                Paints.FillPaint.color = 0xFFF2F2F2.toInt()
                canvas.drawRoundRect(Paints.RectF, Paints.RectF.height() / 2, Paints.RectF.height() / 2, Paints.FillPaint)

                val lineWidth = (rect.width() - margins * 2).toFloat()
                // Pixels per year of range. For example, with a 272 px track each step is 2 px, so
                // thumbs at 6 and 36 give from = 12 px, to = 72 px and a width of 60 px.
                val stepPixels = lineWidth / 136

                val from = stepPixels * view.getMinThumbValue()
                val to = stepPixels * view.getMaxThumbValue()
                val width = to - from

                // An empty selection draws nothing; this also keeps `sc` non-zero before `width /
                // sc` divides by it.
                if (width > 0f) {
                    canvas.save()
                    // The rect is drawn at width / sc (the display width) and then scaled by sc.
                    // Whatever the gradient paint spans across the display width is therefore
                    // squeezed into the selected segment.
                    val sc = width / getDisplayWidth()
                    canvas.translate(view.getSidePadding() + from, height.toFloat())
                    canvas.scale(sc, 1f)

                    Paints.RectF.setWH(0f, 0f, width / sc, height)
                    canvas.drawRect(Paints.RectF, activePaint)
                    Paints.FillPaint.color = Color.WHITE.colorWithAlpha(25)
                    canvas.drawRect(Paints.RectF, Paints.FillPaint)

                    canvas.restore()
                }

            })

            view.setSeekBarChangeListener(object : RangeSeekBar.SeekBarChangeListener {
                override fun onStartedSeeking() {}
                override fun onStoppedSeeking() {}
                // Converts thumb offsets back to ages through the setters, which clamp them and
                // update the label, editor and settings. The background is then invalidated so the
                // highlighted segment follows the thumbs.
                override fun onValueChanged(minThumbValue: Int, maxThumbValue: Int) {
                    setAgeFrom(minAgeConst + minThumbValue)
                    setAgeTo(minAgeConst + maxThumbValue)

                    view.getBackground().invalidateSelf()
                }
            })
        }

        // Typed ages go through the same setters. Those write to the slider and to this editor
        // only when the value differs, which stops the two widgets from updating each other in a
        // loop.
        rangeTextEditor = UIItemIntRangeEditor(context, minAgeConst, maxAgeConst, { from, to ->
            setAgeFrom(from)
            setAgeTo(to)
        }).also { it.gone() }

        checkBoxPhotoOnly = AppCompatCheckBox(context)
        // The whole row is tappable. A tap on the row flips the box itself and then stores the
        // result, just as a direct tap on the box ends in `onPhotoOnlyClick`.
        frameCheckBoxPhotoOnly = RelativeLayout(context).also { container ->
            container.addView(checkBoxPhotoOnly, LPR
                .create(LPR.WRAP, RealSizes.d40)
                .centerV()
                .right()
                .marginRight(RealSizes.d12)
                .get())

            container.addView(TextView(context).also { view ->
                PaintsSessia.SetBlack(view, 14)
                view.text = getStr("search_filter_has_avatar")
                view.gravity = Gravity.CENTER_VERTICAL
            }, LPR
                .create(RealSizes.d46)
                .marginLeft(marginMainConst)
                .leftOf(checkBoxPhotoOnly)
                .get())

            checkBoxPhotoOnly.click { onPhotoOnlyClick() }
            container.click {
                checkBoxPhotoOnly.setChecked(!checkBoxPhotoOnly.isChecked)
                onPhotoOnlyClick()
            }
        }

        // The radio buttons are not grouped, so `onChooseSort` keeps exactly one of them checked
        // by hand.
        listOfSortCheckBox = listOfSort.map { AppCompatRadioButton(context).also { view ->
            view.click { onChooseSort(view) }
        }}

        listOfSortCheckBoxContainer = listOfSort.mapIndexed { index, option ->
            RelativeLayout(context).also { container ->
                val checkBox = listOfSortCheckBox[index]

                container.addView(checkBox, LPR
                    .create(LPR.WRAP, RealSizes.d40)
                    .centerV()
                    .right()
                    .marginRight(RealSizes.d12)
                    .get())

                container.addView(TextView(context).also { view ->
                    PaintsSessia.SetBlack(view, 14)
                    view.text = option.name
                    view.gravity = Gravity.CENTER_VERTICAL
                }, LPR
                    .create(RealSizes.d46)
                    .marginLeft(marginMainConst)
                    .leftOf(checkBox)
                    .get())

                // Tapping anywhere on a sort row selects that row's button.
                container.click { onChooseSort(checkBox) }
            }
        }

        // Apply clears `validateChanges` before requesting back so `isBlockBack` lets the
        // navigation through, then hands over `localSettings` itself.
        buttonApply = UIButtonGradientSmall(context).also { view ->
            view.text = getStr("apply")
            view.click {
                validateChanges = false
                Events.requestBack.sendEvent()
                callback(localSettings)
            }
        }

        // Clear resets the form to the defaults without leaving. Apply then stays enabled if the
        // defaults differ from the settings the screen was opened with.
        buttonClean = UIButtonGradientSmall(context).also { view ->
            view.text = getStr("clear")
            view.setStrokeColor(0xFF999999.toInt())
            view.click { clearForm() }
        }

        frameBottom = getUIBottomFrame().also { frame ->
            val size = (getDisplayWidth() - marginMainConst - marginMainConst - RealSizes.d10) / 2
            frame.setBackgroundColor(Color.WHITE)
            frame.addView(
                buttonApply,
                LPR
                    .create(size, LPR.WRAP)
                    .margins(
                        marginMainConst,
                        RealSizes.d5,
                        0,
                        RealSizes.d8
                    ).get()
            )

            frame.addView(
                buttonClean,
                LPR
                    .create(size, LPR.WRAP)
                    .right()
                    .margins(
                        0,
                        RealSizes.d5,
                        marginMainConst,
                        RealSizes.d8
                    ).get()
            )
        }

        // Fills the widgets from `localSettings` before `validateChanges` becomes true.
        setupForm()

        setBackgroundColor(Color.WHITE)

        // Rows in order: country, city, gender title and selector, photo-only, age title, slider
        // with label, range editor, sort title and sort rows.
        getUILinear().also { container ->
            LinearLayoutUtils.setAnimations(container)

            container.addView(
                spinnerCountry,
                LPL.createMW()
                    .margins(
                        marginMainConst,
                        marginMainConst,
                        marginMainConst
                    )
                    .get()
            )

            container.addView(
                spinnerCity,
                LPL.createMW()
                    .margins(
                        marginMainConst,
                        RealSizes.d8,
                        marginMainConst
                    )
                    .get()
            )

            container.addView(TextView(context).also { view ->
                Paints.SetText(view, "OpenSans-Bold.ttf", 12, Color.BLACK)
                view.text = getStr("gender").uppercase(Locale.getDefault())
            }, LPL.createWrap().margins(marginMainConst, marginMainConst).get())

            container.addView(genderSelector, LPL.createMW().get())
            container.addView(frameCheckBoxPhotoOnly, LPL.createMW().marginTop(RealSizes.d10).get())

            container.addView(TextView(context).also { view ->
                Paints.SetText(view, "OpenSans-Bold.ttf", 12, Color.BLACK)
                view.text = getStr("age").uppercase(Locale.getDefault())
            }, LPL.createWrap().margins(marginMainConst, marginMainConst).get())

            container.addView(IKeyboardCloserExcludeViewRelativeLayout(context).also { frame ->
                frame.addView(ageRangeBar, LPR.createMW().marginRight(marginRightRange).get())
                frame.addView(ageRangeText, LPR.createW(RealSizes.d65).right().centerV().get())
            }, LPL.createMW().margins(RealSizes.d4, RealSizes.d8).get())

            container.addView(
                rangeTextEditor,
                LPL.createMW().margins(
                    marginMainConst, 0, marginMainConst
                ).get()
            )

            container.addView(TextView(context).also { view ->
                Paints.SetText(view, "OpenSans-Bold.ttf", 12, Color.BLACK)
                view.text = getStr("pm_sorting_title").uppercase(Locale.getDefault())
            }, LPL.createWrap().margins(marginMainConst, marginMainConst, 0, RealSizes.d5).get())

            listOfSortCheckBoxContainer.forEach {
                container.addView(
                    it,
                    LPL.createMW().get())
            }
        }

        // From here on, leaving with unsaved changes shows the confirmation dialog.
        validateChanges = true
    }

    /**
     * Unchecked is stored as null, which removes the filter rather than storing 0.
     */
    private fun onPhotoOnlyClick() {
        localSettings.setInteger(if (checkBoxPhotoOnly.isChecked) 1 else null, "is_with_photo_only")
    }

    /**
     * Apply is enabled only when the copy's hash differs from the settings the screen opened with.
     * Clear is enabled only when it differs from the shared defaults.
     */
    private fun checkButton() {
        buttonApply.isEnabled = localSettings.hashCode() != settings.hashCode()
        buttonClean.isEnabled = localSettings.hashCode() != BaseUIScreenFriendsSearch.defaultSettings.hashCode()
    }

    /**
     * Uses a fresh copy so the shared defaults are never changed through this screen. The listener
     * is attached again because it belonged to the replaced object.
     */
    private fun clearForm() {
        localSettings = BaseUIScreenFriendsSearch.defaultSettings.deepCopy()
        localSettings.onChangeListener = {
            checkButton()
        }

        setupForm()
    }

    /**
     * Looks up the option by the button's position, stores its value (null for default) and
     * unchecks every other button.
     */
    private fun onChooseSort(button: AppCompatRadioButton) {
        button.setChecked(true)
        val option = listOfSort[listOfSortCheckBox.indexOf(button)]
        localSettings.setString(option.value, "sort_by")
        listOfSortCheckBox.forEach {
            if (it != button) {
                it.setChecked(false)
            }
        }
    }

    /**
     * Clamps to 14..149 so at least one year stays above it; e.g. 10 becomes 14 and 160 becomes
     * 149. When the range is the full 14..150, "age_from" is stored as null, meaning no lower
     * bound.
     */
    private fun setAgeFrom(value: Int) {
        val newAge = value.coerceIn(minAgeConst, maxAgeConst - 1)
        if (newAge != ageFrom) {
            ageFrom = newAge
            ageRangeText.text = "$ageFrom-$ageTo"

            if (ageFrom == minAgeConst && ageTo == maxAgeConst) {
                localSettings.setInteger(null, "age_from")
            } else {
                localSettings.setInteger(ageFrom, "age_from")
            }
            // Skips moving a thumb that is already there, such as the one being dragged.
            if (ageRangeBar.getMinThumbValue() != ageFrom - minAgeConst) {
                ageRangeBar.setMinThumbValue(ageFrom - minAgeConst)
            }
            if (rangeTextEditor.from != ageFrom) {
                rangeTextEditor.from = ageFrom
            }
        }
    }

    private fun setAgeTo(value: Int) {
        // Clamps to 15..150, one year above the lowest allowed start; only "age_to" is written by
        // this call.
        val newAge = value.coerceIn(minAgeConst + 1, maxAgeConst)
        if (newAge != ageTo) {
            ageTo = newAge
            ageRangeText.text = "$ageFrom-$ageTo"

            if (ageFrom == minAgeConst && ageTo == maxAgeConst) {
                localSettings.setInteger(null, "age_to")
            } else {
                localSettings.setInteger(ageTo, "age_to")
            }
            if (ageRangeBar.getMaxThumbValue() != ageTo - minAgeConst) {
                ageRangeBar.setMaxThumbValue(ageTo - minAgeConst)
            }
            if (rangeTextEditor.to != ageTo) {
                rangeTextEditor.to = ageTo
            }
        }
    }

    /**
     * A no-op for the current id. Otherwise it stores the id, and the city spinner becomes usable
     * and opaque only for a non-null id.
     */
    internal fun setSelectedCountryId(id: Int?) {
        if (selectedCountryId != id) {
            selectedCountryId = id
            localSettings.setInteger(id, "country")

            spinnerCity.isEnabled = id != null
            spinnerCity.alpha = if (spinnerCity.isEnabled) 1f else 0.5f
        }
    }

    /**
     * Pushes every stored value into the widgets. Setters that write back into the copy trigger
     * `checkButton`, and it runs once more at the end.
     */
    private fun setupForm() {
        localSettings.getInteger(null, "country")?.let { id ->
            setSelectedCountryId(id)
            // Rebuilds the country label from the stored "temp" icon and name, in the same form as
            // the picker sets it.
            spinnerCountry.getEditor().setText(localSettings.getString(null, "temp", "countryIcon")?.let {
                chars().iconUrl(
                    spinnerCountry.getEditor(),
                    countryFlagWidth,
                    countryFlagHeight,
                    it,
                    null,
                    true
                ).text("  ").text(localSettings.getString("", "temp", "countryName"))
            } ?: localSettings.getString("", "temp", "countryName"))
            spinnerCity.getEditor().setText(localSettings.getString("", "temp", "cityName"))
        } ?: run {
            // No stored country: the city spinner is disabled and both fields are emptied.
            setSelectedCountryId(null)
            spinnerCountry.getEditor().setText("")
            spinnerCity.getEditor().setText("")
        }

        // Maps the stored value back to a segment position: null gives -1 + 1 = 0 (any), 0 gives 1
        // (female), 1 gives 2 (male).
        val gender = (localSettings.getInteger(null, "gender") ?: -1) + 1
        genderSelector.data.checked = BooleanArray(3) { it == gender }
        genderSelector.update()
        checkBoxPhotoOnly.setChecked(localSettings.int("is_with_photo_only") == 1)

        // Missing age keys fall back to the full range 14..150.
        val fromDefault = localSettings.getInteger(minAgeConst, "age_from")
        setAgeFrom(fromDefault)

        val toDefault = localSettings.getInteger(maxAgeConst, "age_to")
        setAgeTo(toDefault)

        val sortBy = localSettings.string("sort_by")
        // An unknown or missing "sort_by" value gives index -1, which is raised to 0, the default
        // option.
        val indexSortBy = maxOf(listOfSort.indexOfFirst { it.value == sortBy }, 0)
        listOfSortCheckBox.forEachIndexed { index, checkBox ->
            checkBox.setChecked(index == indexSortBy)
        }

        checkButton()
    }

    override fun getTitle() = getStr("settings")

    /**
     * Returns true to stop the back press when the copy's hash differs from the original and
     * changes are being watched. In that case a dialog lets the user keep the edits (a deep copy
     * goes to `callback`) or discard them. Both answers clear `validateChanges` before requesting
     * back again, so the second request passes.
     */
    override fun isBlockBack(): Boolean {
        if (settings.hashCode() != localSettings.hashCode() && validateChanges) {
            DialogMessage.show(
                context,
                getStr("warning"),
                getStr("save_changes_question"),
                true,
                getStr("yes").uppercase(Locale.getDefault()), {
                    validateChanges = false
                    Events.requestBack.sendEvent()
                    callback(localSettings.deepCopy())
                },
                getStr("no").uppercase(Locale.getDefault()), {
                    validateChanges = false
                    Events.requestBack.sendEvent()
                })
            return true
        }
        return false
    }

    /**
     * Route string identifying this screen inside the app.
     */
    override fun getInAppUrl(): String {
        return "/friends/search/settings"
    }
}
