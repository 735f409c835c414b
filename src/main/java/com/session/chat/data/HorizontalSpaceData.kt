/*
 * Spacer data where each new instance takes the next value of a shared counter, so hashCode
 * differs even for equal heights.
 */
package com.session.chat.data

import com.garraria.ArgumentHasher

class HorizontalSpaceData(val height:Int){
    val color:Int?=null
    private val hash=Hash++
    override fun hashCode(): Int {
        return ArgumentHasher.Get(HorizontalSpaceData::class.java,hash)
    }
    companion object{
        private var Hash=0
    }
}
