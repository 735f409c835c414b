/*
 * A serializable pair of top and bottom padding values, which Display stores and reads back.
 */
package com.garraria

import java.io.Serializable

class DataDisplay(var TopPadding:Int,var BottomPadding:Int) :Serializable{

    companion object {
        private val serialVersionUID=StringHash.Get("DisplayDataDisplay")
    }

}
