package com.session.core.data

import com.garraria.ArgumentHasher
import com.garraria.StringHash
import com.garraria.parser.ParserUtils.Data
import java.io.Serializable

class DataCityCountry : Serializable
{
	companion object {
		/**
		 * Derived from a fixed string, so renaming the class keeps the same UID.
		 */
		internal val serialVersionUID = StringHash.Get("DataCityCountry")
	}

	/**
	 *  Id panstwa
	 */
	@Data
	var id : Int? = null

	/**
	 *  Czy obsługuje qr
	 */
	@Data
	var support_qr : Boolean? = null

	/**
	 *  Czy obsluguje dowzoenig
	 */
	@Data
	var delivery : Boolean? = null

	/**
	 *  Czy pzryjmuje pickup
	 */
	@Data
	var pickup : Boolean? = null

	/**
	 *  Jezyk deklarowany dla kraju
	 */
	@Data
	var lang : String? = null

	/**
	 *  Ikona kraju
	 */
	@Data
	var icon : String? = null

	/**
	 *  Nazwa wyświetlana kraju
	 */
	@Data
	var name : String? = null

	/**
	 *  Kod kraju
	 */
	@Data
	var code : String? = null

	/**
	 *  Maska numtu telefonu kraju
	 */
	@Data
	var mask:String? = null

	/**
	 *  Domniemana waluta kraju
	 */
	@Data
	var default_currency:DataCurrency? = null

	// Hashes every @Data field. A new field must be added here, or two records that differ only in
	// it hash the same. default_currency contributes its own hash, which ignores sort and name.
	override fun hashCode(): Int
	{
		return ArgumentHasher.Get(id,support_qr,delivery,pickup,lang,icon,name,code,mask,default_currency)
	}
}
