/*
 * Groups a layout, two fonts and an optional background; font1 styles single or left-hand text,
 * font2 the right-hand text.
 */
package com.session.core.dialog

import android.graphics.drawable.Drawable

class DialogBuilderStyle(
    @JvmField var layout: DialogBuilderLayout = DialogBuilderLayout(),
    @JvmField var font1: DialogBuilderFont = DialogBuilderFont(),
    @JvmField var font2: DialogBuilderFont = DialogBuilderFont(),
    @JvmField var background: Drawable? = null)
