package com.session.core.utils

import java.util.HashMap
import java.util.Locale

object LocaleUtils {
	internal val map by lazy {
		val output = HashMap<String, Locale>()

		for (loc in Locale.getAvailableLocales()) {
			// Only the Persian locales the device offers are kept, under resource-style keys.
			if(loc.toString().startsWith("fa_IR"))
				output["fa-IR"] = loc
			else if(loc.toString().startsWith("fa_AF"))
				output["fa-AF"] = loc
			else if(loc.toString() == "fa")
				output["fa"] = loc
		}

		output["zh-rCN"] = Locale.SIMPLIFIED_CHINESE
		output["zh-rHK"] = Locale.TAIWAN
		output["zh-rTW"] = Locale.TRADITIONAL_CHINESE

		output
	}


    fun Get(lang: String):Locale = try {
        // The zh resource qualifiers map to fixed locales. Any other string is looked up in map, else
        // split at '-' or '_' into language and region ("pt-rBR" gives pt_BR), and English is
        // returned if that throws.
        when(lang){
            "zh-rCN" -> Locale.SIMPLIFIED_CHINESE
            "zh-rHK" -> Locale.TAIWAN
            "zh-rTW" -> Locale.TRADITIONAL_CHINESE
            else -> map[lang] ?: lang.split('-', '_').let { if (it.size > 1) Locale(it[0], it[1].removePrefix("r")) else Locale(lang) }
        }
    }catch (ex: Exception){
        Locale.ENGLISH
    }
}
