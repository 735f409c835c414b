/*
 * Shows a tappable heart that toggles a liked state, swaps between two image resources and
 * animates the change. Each tap flips isLiked, and its setter does the work. It stores the value,
 * notifies the listener and runs the animation. When setSilently has cleared withAnimation for
 * that one assignment, the setter only swaps the image and skips the listener. A listener can
 * reject a tap by calling setSilently with the old value inside onCheckedChanged.
 */
package com.session.maps.ui

import android.content.Context
import android.graphics.Bitmap
import com.session.core.extensions.click
import com.session.core.ui.ResourceImageLayout
import com.session.core.ui.RippleContainer
import com.session.core.utils.ResourceHelper
import com.session.maps.MapDrawables
import com.garraria.AnimationUtils
import com.garraria.RealSizes
import com.garraria.image.ResourceBitmaps
import com.garraria.shorts.LPR
import com.garraria.ui.ImageLayout

class UILikesCheckbox(context: Context) : RippleContainer(context)
{
    companion object
    {
        val roundButtonHeightConst = RealSizes.d46

        fun interface CheckedChangeListener
        {
            fun onCheckedChanged(checkbox: UILikesCheckbox, isLiked: Boolean)
        }
    }

    /**
     * Assigning the current value changes nothing, but the reset of withAnimation at the end still
     * runs.
     */
    private var isLiked = false
        set(value)
        {
            if (field != value)
            {
                field = value
                if(withAnimation)
                {
                    listener?.onCheckedChanged(this, value)
                    // The listener may switch the value back with setSilently; then the
                    // animation must not draw the rejected state.
                    if (field != value) return
                    if (value)
                    {
                        // Shrink, swap the image, grow past full size with a heart burst, then settle
                        imageLike.clearAnimation()
                        AnimationUtils.scale(imageLike, 150, 1f, 0.2f) {
                            setImages(value)
                            AnimationUtils.scale(imageLike, 150, 0.2f, 1.2f) {
                                addEffectView(ResourceBitmaps.get(MapDrawables.love_effect)).apply {
                                    AnimationUtils.scale_and_hide(this, 300, 1f, 1.6f, true) {
                                        removerEffectView()
                                    }

                                }
                                AnimationUtils.scale(imageLike, 150, 1.2f, 1f) {
                                }
                            }
                        }
                    }
                    else
                    {
                        // Unliking stops any running scale and removes a burst effect that may
                        // still be showing. It then does a shallower dip from 1 to 0.5 and back.
                        imageLike.clearAnimation()
                        removerEffectView()
                        AnimationUtils.scale(imageLike, 150, 1f, 0.5f) {
                            setImages(value)
                            AnimationUtils.scale(imageLike, 150, 0.5f, 1f) {
                            }
                        }
                    }
                }
                else
                {
                    setImages(value)
                }
            }
            // This reset makes setSilently affect only one assignment. The early return above
            // skips this line, but in that case the nested setSilently assignment has already
            // reset the flag.
            withAnimation = true
        }

    private val widthImage = RealSizes.d42

    private val padImage = RealSizes.d6

    private val imageLike = ResourceImageLayout(context).apply {
        setPadding(padImage, 0, padImage, 0)
        this@UILikesCheckbox.addView(this, LPR.create(widthImage, widthImage).center().get())
    }

    private val imageLikeEffect = ImageLayout(context).apply {
        this@UILikesCheckbox.addView(this, LPR.create(RealSizes.d30, RealSizes.d30).center().get())
    }

    /**
     * This block must stay below imageLike and imageLikeEffect, because initializers and init
     * blocks run in declaration order and setImages needs imageLike.
     */
    init
    {
        setImages(isLiked)
        click(this) {
            isLiked = !isLiked
        }
    }

    private fun addEffectView(bitmap: Bitmap) = imageLikeEffect.apply {
        clearAnimation()
        Set(bitmap, false)
    }

    private fun removerEffectView()
    {
        imageLikeEffect.Clear()
    }

    private var listener: CheckedChangeListener? = null
    private var withAnimation = true
    /**
     * Shows the image for the given state and passes the opposite state's resource name to
     * ResourceHelper.checkBitmap.
     */
    private fun setImages(isLiked: Boolean)
    {
        imageLike.setResource(getImageName(isLiked), false)
        ResourceHelper.checkBitmap(getImageName(!isLiked))
    }

    fun setOnCheckedChangeListener(listener: CheckedChangeListener)
    {
        this.listener = listener
    }

    /**
     * Sets the state without notifying the listener or animating. It can be called from inside
     * onCheckedChanged to revert a tap.
     */
    fun setSilently(isLiked: Boolean)
    {
        withAnimation = false
        this.isLiked = isLiked
    }

    private fun getImageName(isLiked: Boolean) = if(isLiked) "ic_shop_favon_svg" else "ic_shop_favoff_svg"

}
