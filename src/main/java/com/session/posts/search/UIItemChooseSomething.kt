/*
 * Shows a title row above a two-column grid of radio items, one for each variant. Views are added
 * in init and setData, and the title, added first, stays at index 0. On every setData call, all
 * other children are moved into the activity's view cache and removed. New items are then taken
 * from that cache or created, checked if their value matches selectedValue, and placed by index. A
 * click stores the variant's value in the data, applies the change, unchecks the other items from
 * the same pass, and performs the data's action with the variant.
 */
package com.session.posts.search

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.core.view.ViewCompat
import com.session.core.extensions.click
import com.session.core.extensions.performAction
import com.session.core.extensions.removeFromParent
import com.session.core.utils.PaintsSessia
import com.garraria.AbstractActivity
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.recycle.getFutureWidth
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem

class UIItemChooseSomething(context: Context) : BaseViewItem<DataItemChooseSomething>(context) {

    private val titleText = TextView(context).also {
        Paints.SetText(it, "OpenSans-SemiBold.ttf", 12, Color.BLACK)
        it.gravity = Gravity.CENTER_VERTICAL
    }

    override fun setData(data: DataItemChooseSomething) {
        // Each column takes half of the width left after both margins; for example, (360 - 32) / 2
        // = 164.
        val itemwidth = (getFutureWidth() - marginElement * 2) / 2;
        titleText.text = data.title

        // Removal starts at index 1 so the title stays; every other child is cast to RadioItem.
        while (childCount > 1) {
            val child = getChildAt(1) as RadioItem
            // The old listener is cleared so a cached item does not keep the click handler of its
            // previous variant.
            child.setOnClickListener(null)
            // Hand the removed item over to the activity's view cache for reuse
            val cache = (context as? AbstractActivity)?.let { activity ->
                activity.mapViewCache[child.javaClass] as? HashSet<Any>
                        ?: HashSet<Any>().also { activity.mapViewCache[child.javaClass] = it }
            }
            cache?.add(child)
            removeViewAt(1)
        }
        // Holds only the items made in this pass; their click handlers use it to uncheck the
        // others.
        val listAdded = ArrayList<RadioItem>()

        data.variants.forEachIndexed { index, variant ->
            // Take an item from the activity's view cache if one is there
            val cached = try {
                val cache = (context as? AbstractActivity)?.let { activity ->
                    activity.mapViewCache[RadioItem::class.java] as? HashSet<Any>
                            ?: HashSet<Any>().also { activity.mapViewCache[RadioItem::class.java] = it }
                }
                // Takes one element from the set and removes it, so the same view is not handed
                // out twice.
                cache?.let { set -> set.elementAtOrNull(0)?.also { set.remove(it) } }
            } catch (e: Throwable) {
                null
            }
            val radio = cached as RadioItem? ?: RadioItem(context)
            // Set on every item because a reused one may still carry its old checked state.
            radio.setChecked(variant.value == data.selectedValue)
            radio.setText(variant.name);

            radio.click {
                // The data is read when the click happens, so the value goes into whatever data
                // the view holds at that moment.
                this@UIItemChooseSomething.data.selectedValue = variant.value
                applyChangedData();
                for (button in listAdded) {
                    if (button != radio) {
                        button.setChecked(false)
                    }
                }
                this@UIItemChooseSomething.performAction(this@UIItemChooseSomething.data.action, variant)
            }
            listAdded.add(radio)

            // Column is index % 2 and row is index / 2; for example, index 3 sits at left 16 + 164
            // and top heightTitle + heightElement.
            addView(radio, LPR.create(itemwidth, heightElement)
                    .margins(marginElement + index % 2 * itemwidth,
                            heightTitle + index / 2 * heightElement)
                    .get());
        }
    }


    init {
        setBackgroundColor(Color.WHITE)

        // Added first so it is child 0, which the removal loop in setData skips.
        addView(titleText, LPR.create(heightTitle)
                .margins(marginElement, 0, marginElement)
                .get());
    }

    companion object {
        private val heightTitle = RealSizes.d34
        private val heightElement = RealSizes.d40
        private val marginElement = RealSizes.d16
    }

    class RadioItem(context: Context) : AppCompatRadioButton(context) {
        init {
            // With right-to-left direction, the radio circle is placed on the other side of the
            // text.
            ViewCompat.setLayoutDirection(this, ViewCompat.LAYOUT_DIRECTION_RTL);
            PaintsSessia.SetBlack(this, 14);
            gravity = Gravity.CENTER_VERTICAL
            setSingleLine(true)
        }
    }
}
