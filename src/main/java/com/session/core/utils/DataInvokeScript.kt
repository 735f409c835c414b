/*
 * Serializable record of one script entry, whose fields carry ParserUtils.Data annotations so the
 * parser can fill them; enabled, reason and scripts carry notnull = true.
 */
package com.session.core.utils

import com.garraria.StringHash
import com.garraria.parser.ParserUtils
import java.io.Serializable
import java.util.ArrayList

class DataInvokeScript: Serializable {
	@field:ParserUtils.Data var class_name:String? = null
	@field:ParserUtils.Data var name:String? = null
	@field:ParserUtils.Data var application:String? = null
	@field:ParserUtils.Data var version: Int? = null
	@field:ParserUtils.Data var versions:String? = null
	@field:ParserUtils.Data(notnull = true) var enabled: Boolean? = null
	@field:ParserUtils.Data(notnull = true) var reason:String? = null
	@field:ParserUtils.Data(notnull = true) var scripts: ArrayList<String>? = null
	@field:ParserUtils.Data var devices:ArrayList<String>? = null
	@field:ParserUtils.Data var member_ids:ArrayList<String>? = null
	@field:ParserUtils.Data var debug: Boolean? = null



	companion object {
		/**
		 * The version id is taken from StringHash of a fixed class-name string rather than from
		 * the class layout.
		 */
		internal val serialVersionUID = StringHash.Get("com.session.helper.DataInvokeScript")
	}
}
