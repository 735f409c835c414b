/*
 * A screen for editing market search filters: price range, the bonus-currency flag, currency,
 * city, category and sort order. Every control writes into local copies of the incoming settings,
 * currency and city, then calls checkButton, which enables Apply when anything differs from the
 * constructor values and enables Clear when the settings differ from the defaults. Apply passes
 * the local copies to the callback and requests back navigation. Backing out with pending changes
 * first asks whether to save. Controls are filled from localSettings by setupList, which runs when
 * the category dictionary request delivers and again on Clear.
 */
package com.session.marketsearch.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatRadioButton
import com.session.core.Events
import com.session.core.UIButtonGradientSmall
import com.session.core.components.setRequest
import com.session.core.data.DataResultCities
import com.session.core.dialog.DialogMessage
import com.session.core.extensions.addTextWatcher
import com.session.core.extensions.click
import com.session.core.extensions.getCurrencyName
import com.session.core.extensions.getCurrencySymbol
import com.session.core.extensions.getDisplayWidth
import com.session.core.extensions.getStr
import com.session.core.extensions.notEmpty
import com.session.core.extensions.searchCurrency
import com.session.core.extensions.showDialogRequestCurrencyV2
import com.session.core.interfaces.IMarketHelper
import com.session.core.interfaces.api
import com.session.core.interfaces.getCoreUi
import com.session.core.sendEvent
import com.session.core.ui.UIEditor
import com.session.core.ui.UISpinner
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenOnKeyBack
import com.session.core.ui.shell.nav.getUIBottomFrame
import com.session.core.ui.shell.nav.getUILinear
import com.session.core.utils.FormatHelper
import com.session.core.utils.LinearLayoutUtils
import com.session.core.utils.PaintsSessia
import com.session.marketsearch.MarketSearchDrawableIds
import com.garraria.CharsStyler
import com.garraria.DrawableUtils
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.modules.Helpers
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request
import com.garraria.updater.int_
import com.garraria.updater.list
import com.garraria.updater.string

/**
 * currencyId, city and settings are the baseline that checkButton compares against, and callback
 * receives the edited currency, city and settings.
 */
@SuppressLint("ResourceType", "SetTextI18n", "ViewConstructor")
class UIScreenMarketSearchFilters(
    context: Context,
    private val suggestedQuery: String,
    private val currencyId: Int?,
    private val city: DataResultCities.DataCity?,
    private val settings: DataResultDynamic,
    headerObject: DataResultDynamic,
    private val callback: (Int?, DataResultCities.DataCity?, DataResultDynamic) -> Unit,
) : BaseScreen(context), IScreenOnKeyBack {
    /**
     * A deep copy lets edits stay local until Apply; if settings itself were mutated, checkButton
     * would compare an object with itself and never enable Apply.
     */
    var localSettings = settings.deepCopy()
    /**
     * Currency and city are kept outside localSettings, so they are compared and returned
     * separately; null means nothing is selected.
     */
    var localCurrencyId = currencyId
    var localCity = city

    private val editorPriceMin = UIEditor(context).apply {
        id = 1
        setupTheme(UIEditor.Theme.BLACK)
        setHintText(getStr("by_price_min"))
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        filters = arrayOf(FormatHelper.DecimalDigitsInputFilter(12, 5))
        addTextWatcher {
            // Each keystroke stores the current text under "min_price" and re-evaluates the
            // buttons, so Apply reflects the field immediately.
            localSettings.setString(it.toString().notEmpty(), "min_price")
            // #topic Проверка изменений в форме фильтров
            checkButton()
        }
        setNextAction()
    }
    private val editorPriceMax = UIEditor(context).apply {
        id = 2
        setupTheme(UIEditor.Theme.BLACK)
        setHintText(getStr("by_price_max"))
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        filters = arrayOf(FormatHelper.DecimalDigitsInputFilter(12, 5))
        addTextWatcher {
            // Mirrors the minimum editor but writes "max_price".
            localSettings.setString(it.toString().notEmpty(), "max_price")
            // #topic Проверка изменений в форме фильтров
            checkButton()
        }
        setNextAction()
    }

    private val textCurrencyMin = TextView(context).apply {
        PaintsSessia.SetGray(this, 18)
    }
    private val textCurrencyMax = TextView(context).apply {
        PaintsSessia.SetGray(this, 18)
    }

    private val checkBoxBonus = AppCompatCheckBox(context)
    /**
     * The whole row is clickable: a tap on the label flips the checkbox by hand, while a tap on
     * the checkbox relies on its own toggle; both then share one handler so the stored value
     * always follows isChecked.
     */
    private val checkBoxBonusFrame = RelativeLayout(context).apply {
        addView(
            checkBoxBonus,
            LPR.create(LPR.WRAP.toInt(), RealSizes.d40).centerV().right().marginRight(RealSizes.d12).get()
        )
        TextView(context).apply {
            PaintsSessia.SetBlack(this, 14)
            setText(getStr("screen_market_search_filters_buy_for_kicks"))
            gravity = Gravity.CENTER_VERTICAL
            addView(
                this,
                LPR.create(RealSizes.d46).marginLeft(RealSizes.d16).leftOf(checkBoxBonus)
                    .get()
            )
        }
        checkBoxBonus.click {
            checkBoxBonusFrameOnClick()
        }
        click {
            checkBoxBonus.isChecked = !checkBoxBonus.isChecked
            checkBoxBonusFrameOnClick()
        }
    }

    // #topic Событие нажатия на чекбокс бонусной валюты
    private fun checkBoxBonusFrameOnClick() {
        // Checked stores 1005 under "bonus_currency_id" and unchecked stores null; setupList reads
        // any non-null value back as checked.
        localSettings.setInteger(
            if (checkBoxBonus.isChecked) 1005 else null,
            "bonus_currency_id"
        )
        checkButton()
    }

    private var spinnerCurrency = UISpinner(context).apply {
        setupTheme(UIEditor.Theme.BLACK)
        setHintText(getStr("currency"))
        click {
            // The chosen currency's "id" becomes localCurrencyId, then setupCurrency refreshes the
            // spinner text and the price suffixes.
            showDialogRequestCurrencyV2(context) {
                localCurrencyId = it.int_("id")
                setupCurrency()
                checkButton()
            }
        }
    }

    // #topic Спиннер "Город"
    private var spinnerCity = UISpinner(context).apply {
        setupTheme(UIEditor.Theme.BLACK)
        setHintText(getStr("city"))
        click {
            // The selected city replaces localCity; checkButton compares cities by id only.
            getCoreUi().selectCity(context) {
                localCity = it
                setupCity()
                checkButton()
            }
        }
    }

    /**
     * Sort options come from the header's "display_sort_list"; when it is missing the list is
     * empty, so no sort rows are built and setupSort checks nothing.
     */
    private val listOfSort = headerObject.list("display_sort_list") ?: listOf()
    /**
     * One radio button per sort item, in the same order, so onChooseSort maps a button back to its
     * item through its index.
     */
    private val listOfSortCheckBox = listOfSort.map {
        AppCompatRadioButton(context).apply {
            click {
                onChooseSort(this@apply)
            }
        }
    }

    /**
     * Each row pairs the item's "name" with an up or down arrow for "asc" or "desc"; any other
     * direction, or none, gets no icon. A row tap routes to the same handler as the button.
     */
    private val listOfSortCheckBoxContainer = listOfSort.mapIndexed { i, item ->
        RelativeLayout(context).apply {
            val checkBox = listOfSortCheckBox[i]
            addView(
                checkBox,
                LPR.create(LPR.WRAP.toInt(), RealSizes.d40).centerV().right().marginRight(RealSizes.d12)
                    .get()
            )
            TextView(context).apply {
                PaintsSessia.SetBlack(this, 14)
                val text = CharsStyler.create()
                text.append(item.getString("", "name"))
                when (item.getString(null, "direction")) {
                    "asc" -> MarketSearchDrawableIds.arrow_alt_up_accent
                    "desc" -> MarketSearchDrawableIds.arrow_alt_down_accent
                    else -> null
                }?.let {
                    text.append("  ").append(
                        DrawableUtils.Icon(
                            it,
                            RealSizes.d16,
                            RealSizes.d16,
                            RealSizes.d2
                        )
                    )
                }
                setText(text.get())
                gravity = Gravity.CENTER_VERTICAL
                addView(
                    this,
                    LPR.create(RealSizes.d46).marginLeft(RealSizes.d16).leftOf(checkBox)
                        .get()
                )
            }
            click {
                onChooseSort(checkBox)
            }
        }
    }

    private var spinnerCategory = UISpinner(context).apply {
        setupTheme(UIEditor.Theme.BLACK)
        setHintText(getStr("screen_market_search_filters_category"))
        click {
            // If no IMarketHelper is registered, the safe call makes the tap do nothing; otherwise
            // the chosen category id is stored and its name is looked up in cacheCategories.
            Helpers.get(IMarketHelper::class.java)
                ?.showMarketCategoryDialog(context, getStr("screen_market_search_filters_category")) {
                    localSettings.setInteger(it.int_("id"), "store_category_id")
                    setupCategory()
                    checkButton()
                }
        }
    }

    private val buttonApply = UIButtonGradientSmall(context).apply {
        setText(getStr("apply"))
        click {
            // Clearing validateChanges before requesting back stops isBlockBack from showing the
            // save prompt for this navigation.
            validateChanges = false
            callback(localCurrencyId, localCity, localSettings)
            Events.requestBack.sendEvent()
        }
    }
    private val buttonClean = UIButtonGradientSmall(context).apply {
        setText(getStr("clear"))
        setStrokeColor(0xFF999999.toInt())
        click {
            clearForm()
        }
    }

    /**
     * Gates the unsaved-changes prompt in isBlockBack; both paths that leave on purpose set it to
     * false.
     */
    private var validateChanges = false

    // #topic Кэш для категорий (справочник "Категории товаров")
    private var cacheCategories: DataResultDynamic? = null

    init {
        // #topic Кнопки под формой фильтров
        getUIBottomFrame().apply {
            val _16 = RealSizes.d16
            val _8 = RealSizes.d8
            val _5 = RealSizes.d5
            val _10 = RealSizes.d10
            // Two equal buttons share the width left after a d16 margin on each side and a d10
            // gap; with a 1080 px display, d16 = 48 and d10 = 30, each is (1080 - 48 - 48 - 30) /
            // 2 = 477 px.
            val sizeButton = (getDisplayWidth() - _16 - _16 - _10) / 2
            setBackgroundColor(Color.WHITE)
            addView(
                buttonApply,
                LPR.create(sizeButton, LPR.WRAP.toInt())
                    .margins(_16, _5, 0, _8).get()
            )
            addView(
                buttonClean,
                LPR.create(sizeButton, LPR.WRAP.toInt())
                    .right().margins(0, _5, _16, _8).get()
            )
        }

        // From here on, back navigation with Apply enabled triggers the save prompt.
        validateChanges = true

        setBackgroundColor(Color.WHITE)

        // #topic Основной Layout экрана
        getUILinear().apply {
            val _16 = RealSizes.d16
            val _8 = RealSizes.d8
            val _20 = RealSizes.d20
            val _21 = RealSizes.d21

            TextView(context).apply {
                Paints.SetText(this, "OpenSans-Bold.ttf", 12, Color.BLACK)
                val text = getStr("screen_market_search_filters_title")
                setText(text.uppercase())
                addView(
                    this,
                    LPL.createMW().margins(_16, _20, _16).get()
                )
            }

            // #topic Цена минимальная
            RelativeLayout(context).apply {
                // The currency symbol sits at the right edge of the editor, aligned to its text
                // baseline.
                addView(editorPriceMin, LPR.createMW().margins(_16, _8, _16).get())
                addView(
                    textCurrencyMin,
                    LPR.createWrap().alignBase(editorPriceMin).right().marginRight(_21).get()
                )
            }.also {
                addView(it, LPL.createMW().get())
            }

            // #topic Цена максимальная
            RelativeLayout(context).apply {
                addView(editorPriceMax, LPR.createMW().margins(_16, _8, _16).get())
                addView(
                    textCurrencyMax,
                    LPR.createWrap().alignBase(editorPriceMax).right().marginRight(_21).get()
                )
            }.also {
                addView(it, LPL.createMW().get())
            }

            // #topic Покупка за бонусную валюту
            addView(checkBoxBonusFrame, LPL.createWrap().marginTop(_8).get())

            // #topic Выпадающий список выбора валюты
            addView(spinnerCurrency, LPL.createMW().margins(_16, _8, _16).get())

            // #topic Выпадающий список выбора города
            addView(spinnerCity, LPL.createMW().margins(_16, _8, _16).get())

            // #topic Выпадающий список выбора категории
            addView(spinnerCategory, LPL.createMW().margins(_16, _8, _16).get())

            // #topic Разделитель
            addView(
                View(context).apply {
                    setBackgroundColor(0xFFF5FAFF.toInt())
                },
                LPL.create(RealSizes.d5).marginTop(_8).get()
            )

            // #topic Заголовок блока "Сортировка"
            TextView(context).apply {
                Paints.SetText(this, "OpenSans-Bold.ttf", 12, Color.BLACK)
                val text = getStr("pm_sorting_title")
                setText(text.uppercase())
                addView(
                    this,
                    LPL.createWrap().margins(_16, _20, 0, _8).get()
                )
            }

            // #topic Выбор сортировки
            listOfSortCheckBoxContainer.forEach {
                addView(it, LPL.createMW().get())
            }

            LinearLayoutUtils.addSpace(this, RealSizes.d30)

            // #topic Загрузка справочника "Категории товаров"
            this@UIScreenMarketSearchFilters.setRequest(api.dictionaryApi.marketPlaceCategories, Request.EmptyArgs) { result ->
                cacheCategories = result
                setupList()
            }.setShowCacheUntilProgress(true)
                .setTransparentProgress()

            LinearLayoutUtils.setAnimations(this)
        }
    }

    private fun clearForm() {
        // Only the settings are reset, to a fresh copy so later edits cannot alter the shared
        // defaults; localCurrencyId and localCity keep their values.
        localSettings = UIScreenMarketSearch.defaultSettings.deepCopy()
        setupList()
    }

    fun checkButton() {
        // Apply is enabled when settings, currency or city differ from the constructor values, and
        // Clear only when settings differ from the defaults. Both tests depend on
        // DataResultDynamic's hashCode reflecting its content.
        buttonApply.isEnabled = localSettings.hashCode() != settings.hashCode() || localCurrencyId != currencyId || localCity?.id != city?.id
        buttonClean.isEnabled = localSettings.hashCode() != UIScreenMarketSearch.defaultSettings.hashCode()
    }

    /**
     * Finds the first item whose "id" equals sortField and whose "direction" is absent or equals
     * sortDirection. With items [price/asc, price/desc, date/none], ("price", "desc") gives 1,
     * ("date", "asc") gives 2, and ("rating", any) gives null.
     */
    private fun findSortPosition(
        list: List<DataResultDynamic.DataItemDynamic>?,
        sortField: String?,
        sortDirection: String?,
    ): Int? {
        return list?.indexOfFirst {
            val direction = it.getString(null, "direction")
            it.getString(null, "id") == sortField && (direction == null || direction == sortDirection)
        }?.let {
            // -1 from indexOfFirst becomes null so the caller can fall back to the first option.
            if (it == -1) null else it
        }
    }

    private fun onChooseSort(checkBox: AppCompatRadioButton) {
        // Relies on the button and item lists sharing indexes; an item without "direction" stores
        // null as sort_direction.
        val item = listOfSort[listOfSortCheckBox.indexOf(checkBox)]
        localSettings.setString(item.string("id"), "sort_field")
        localSettings.setString(item.string("direction"), "sort_direction")
        setupSort()
        checkButton()
    }

    fun setupCategory() {
        // Until the dictionary has loaded, cacheCategories is null and the spinner shows empty
        // text even when an id is stored; "pluralName" is preferred over "name".
        val categoryId = localSettings.int_("store_category_id")
        if (categoryId != null) {
            val itemCategory =
                cacheCategories?.searchItem("items", DataResultDynamic.ItemFilter { item, _ ->
                    item.int_("id") == categoryId
                })
            val text = itemCategory?.string("pluralName") ?: itemCategory?.string("name") ?: ""
            spinnerCategory.setText(text)
        } else {
            spinnerCategory.setText("")
        }
    }

    fun setupCity() {
        spinnerCity.setText(localCity?.name ?: "")
    }

    fun setupCurrency() {
        // An id that searchCurrency cannot resolve is treated like no currency, clearing both
        // suffixes and the spinner.
        val currency = localCurrencyId?.let { searchCurrency(it) }
        if (currency != null) {
            textCurrencyMin.setText(
                getCurrencySymbol(currency, 18, 0xFF999999.toInt())
            )
            // The max suffix copies the already styled min text, so both always show the same
            // symbol.
            textCurrencyMax.setText(textCurrencyMin.text)

            spinnerCurrency.editor.setText(getCurrencyName(currency))
        } else {
            textCurrencyMin.setText("")
            textCurrencyMax.setText("")
            spinnerCurrency.editor.setText("")
        }
    }

    private fun setupList() {
        // Pushes every stored value into its control; checkButton runs last so button states
        // reflect the fully refreshed form.
        editorPriceMin.setText(localSettings.string("min_price") ?: "")
        editorPriceMax.setText(localSettings.string("max_price") ?: "")
        checkBoxBonus.isChecked = localSettings.int_("bonus_currency_id") != null
        setupCurrency()
        setupCity()
        setupCategory()
        setupSort()
        checkButton()
    }

    private fun setupSort() {
        val pos = findSortPosition(
            listOfSort,
            localSettings.string("sort_field"),
            localSettings.string("sort_direction")
        ) ?: 0
        // The radio buttons are not grouped, so this loop enforces a single selection; with no
        // match, the first option is checked.
        listOfSortCheckBox.forEachIndexed { i, view ->
            view.isChecked = pos == i
        }
    }

    override fun getTitle(): String {
        // The screen title is the search query passed in, not a fixed label.
        return suggestedQuery
    }

    override fun isBlockBack(): Boolean {
        // Returning true holds navigation while the dialog is open. "Yes" applies the changes like
        // the Apply button, "No" leaves without them; both clear validateChanges so the back they
        // request is not blocked again.
        return if (buttonApply.isEnabled && validateChanges) {
            DialogMessage.show(
                context,
                getStr("warning"),
                getStr("save_changes_question"),
                true,
                getStr("yes"),
                {
                    validateChanges = false
                    callback(localCurrencyId, localCity, localSettings)
                    Events.requestBack.sendEvent()
                },
                getStr("no"),
                {
                    validateChanges = false
                    Events.requestBack.sendEvent()
                },
            )
            true
        } else {
            false
        }
    }
}
