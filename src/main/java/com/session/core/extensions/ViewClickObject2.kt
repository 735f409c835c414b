/*
 * Wraps a view with guard checks that end the calling code by throwing ClickException when any
 * argument is null or a condition matches.
 */
package com.session.core.extensions

import android.view.View

class ViewClickObject2<D: View>(val view: D) {
    inline fun returnNull(vararg o:Any?){
        for(obj1 in o)
            if(obj1 == null)
                ret()
    }

    inline fun returnIfNot(value:Boolean){
        if(!value)
            ret()
    }

    inline fun returnIf(value: Boolean){
        if(value)
            ret()
    }

    inline fun ret(){
        throw ClickException()
    }
}
