/*
 * A Serializable container for a parsed city list. The ParserUtils.Data annotations map its fields
 * to input keys, and cities and id are marked notnull. Each serialVersionUID is derived with
 * StringHash from a fixed string, so changing that string changes the version.
 */
package com.session.core.data

import com.session.core.ui.UIItemCity
import com.garraria.ArgumentHasher
import com.garraria.StringHash
import com.garraria.parser.ParserUtils
import com.garraria.updater.ListVisualizer.RegisteredView
import java.io.Serializable

class DataResultCities : Serializable{
    companion object{
        internal val serialVersionUID = StringHash.Get("DataResultCities_2")
    }

    @ParserUtils.Data(notnull = true)
    var cities: ArrayList<DataCity>? = null

    /**
     * Each city is shown with UIItemCity.
     */
    @RegisteredView(view = UIItemCity::class)
    class DataCity : Serializable{
        companion object{
            internal val serialVersionUID = StringHash.Get("DataCity")
        }

        @ParserUtils.Data(notnull = true)
        var id: Int? = null
        @ParserUtils.Data(name = "name")
        var name_raw: String? = null
        @ParserUtils.Data(name = "ru_name")
        var ru_name_raw: String? = null
        @ParserUtils.Data
        var country: DataCityCountry? = null

        /**
         * Falls back to the ru_name value when name is absent. For example, name_raw null and
         * ru_name_raw "X" gives "X". The result is null only when both are null.
         */
        val name: String?
            get() {
                return name_raw ?: ru_name_raw
            }

        override fun hashCode(): Int {
            // The hash uses the resolved name, so a city carrying only ru_name hashes the same as
            // one whose name field holds the same text.
            return ArgumentHasher.Get(id, name, country)
        }

        override fun toString(): String {
            // For example, name "X" and id 7 gives "X (7)". A missing name prints as "null".
            return "$name ($id)"
        }
    }
}
