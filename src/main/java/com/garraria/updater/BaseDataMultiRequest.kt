/*
 * A serializable base for combined request results, holding an error flag and an optional message.
 */
package com.garraria.updater

import java.io.Serializable

open class BaseDataMultiRequest(val hasError:Boolean):Serializable{
    var error:String?=null
}
