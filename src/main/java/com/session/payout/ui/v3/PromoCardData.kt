/*
 * Holds a promo card's image URL, title, button options and callback.
 */
package com.session.payout.ui.v3

import java.util.ArrayList

class PromoCardData(
    val imgUrl: String,
    val title: CharSequence,
    val fillButton:Boolean,
    val buttonTexts:ArrayList<CharSequence>,
    val callback: ()-> Unit
){

}
