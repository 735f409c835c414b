/*
 * Serializable holder of script entries; only items carries the ParserUtils.Data mark, while
 * reasonsSet, itemsArray and myFunctions are filled elsewhere.
 */
package com.session.core.utils

import com.garraria.StringHash
import com.garraria.parser.ParserUtils
import java.io.Serializable
import java.util.ArrayList
import java.util.HashSet

class DataInvokeScripts:Serializable {
	@field:ParserUtils.Data (notnull = true) var items = ArrayList<DataInvokeScript>()
	var reasonsSet: HashSet<String>? = null
	var itemsArray: Array<DataInvokeScript>? = null
	var myFunctions = ArrayList<String>()

	companion object {
		internal val serialVersionUID = StringHash.Get("com.session.helper.DataInvokeScripts")
	}
}
