/*
 * Holds what one action card shows: image, title, button style, rotating button labels and a click
 * action.
 */
package com.session.myqr.ui.scroller

class ScrollerCardData(val imgUrl:String, val title:CharSequence, val fillButton:Boolean, val buttonTexts:ArrayList<CharSequence>, val callback:()->Unit)
