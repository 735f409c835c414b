/*
 * Currency record parsed from named data fields and shown as a list item. Equality uses only the
 * four constructor fields, and so do hashCode and therefore getModifyId, while name is derived
 * from iso and cached. Java serialization is custom and writes only those four fields.
 */
package com.session.core.data

import com.session.core.utils.CurrencyUtils
import com.garraria.ArgumentHasher
import com.garraria.StringHash
import com.garraria.parser.ParserUtils.Data
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

@ListVisualizer.RegisteredView(className = "com.session.core.ui.UIItemCurrency")
data class DataCurrency @JvmOverloads constructor(
		@Data(name = "id")
		var currencyId : Int? = null,

		@Data(name = "code")
		var iso : String? = null,

		@Data(name = "show_code")
		var showCode : String? = null,

		@Data(name = "left_currency_symbol_placement")
		var leftCurrencySymbolPlacement : Boolean? = null
) : Serializable, IListRequest.IdentifiedItem
{
	companion object {
		val serialVersionUID = StringHash.Get("DataCurrency_V2")
	}

	@Transient
	var name: String? = null
		get() {
			if (field == null)
				// When no name is found the raw code is used, and when iso is null the name is
				// empty; for example, iso null gives toString " null".
				field = iso?.let { CurrencyUtils.getCurrencyName(it) ?: it } ?: ""

			return field
		}

	@Data
	var sort : Int? = null

	@Throws(IOException::class)
	private fun readObject(inputStream: ObjectInputStream)
	{
		// Read order must match writeObject: Int, UTF, UTF, Boolean. Int.MIN_VALUE and "" stand
		// for null.
		currencyId = inputStream.readInt().takeIf { it != Int.MIN_VALUE }
		iso = inputStream.readUTF().takeIf { it.isNotEmpty() }
		showCode = inputStream.readUTF().takeIf { it.isNotEmpty() }
		// A null placement was written as false, so it reads back as false and not as null.
		leftCurrencySymbolPlacement = inputStream.readBoolean()
	}

	@Throws(IOException::class)
	private fun writeObject(outputStream: ObjectOutputStream)
	{
		// Sort is not written, so after reading it is null, and name is computed again on first
		// access.
		outputStream.writeInt(currencyId ?: Int.MIN_VALUE)
		outputStream.writeUTF(iso ?: "")
		outputStream.writeUTF(showCode ?: "")
		outputStream.writeBoolean(leftCurrencySymbolPlacement ?: false)
	}

	override fun getId(): Int {
		// Every currency without an id shares one fallback id derived from the class.
		return currencyId ?: ArgumentHasher.Get(DataCurrency::class.java)
	}

	override fun getModifyId(): Int {
		return hashCode()
	}

	override fun toString(): String
	{
		return "$name $iso"
	}

	override fun equals(other : Any?): Boolean
	{
		if (this === other) return true
		if (other !is DataCurrency) return false

		if (currencyId != other.currencyId) return false
		if (iso != other.iso) return false
		if (showCode != other.showCode) return false
		if (leftCurrencySymbolPlacement != other.leftCurrencySymbolPlacement) return false

		return true
	}

	override fun hashCode(): Int
	{
		// For example, id 1 with the other fields null gives 1, then 31, 961, and 29791.
		var result = currencyId?.hashCode() ?: 0
		result = 31 * result + (iso?.hashCode() ?: 0)
		result = 31 * result + (showCode?.hashCode() ?: 0)
		result = 31 * result + (leftCurrencySymbolPlacement?.hashCode() ?: 0)
		return result
	}
}
