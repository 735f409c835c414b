/*
 * Parsed list of countries with lookup by language or by id. Each DataCountry carries phone,
 * delivery, currency and authorization-method data and is shown as a UIItemCountry list item. Its
 * getId hashes only the id, while getModifyId hashes the displayed fields.
 */
package com.session.core.data;

import com.garraria.ArgumentHasher;
import com.garraria.StringHash;
import com.garraria.parser.ParserUtils;
import com.garraria.updater.IListRequest;
import com.garraria.updater.ListVisualizer;
import com.garraria.updater.ResponceData;

import java.io.Serializable;
import java.util.ArrayList;

public class DataCountries extends ResponceData {

	static final long serialVersionUID = StringHash.Get("DataCountries_v2");

	@ParserUtils.Data(notnull = true)    
	public ArrayList<DataCountry> countries;
	
	/**
	 * Returns the first country whose lang equals languageId, or null. A null languageId never
	 * matches.
	 */
	public DataCountry FindDefault(String languageId)
	{
		for(DataCountry c : this.countries)
		{
			if(c.lang != null && c.lang.equals(languageId))
				return c;
		}
		return null;
	}

	/**
	 * A null id returns null at once; otherwise this returns the first country with an equal id,
	 * or null.
	 */
	public DataCountry findCountry(Integer countryId)
	{
		if(countryId == null)
			return null;
		for(DataCountry c : this.countries)
		{
			if(c.id != null && c.id.equals(countryId))
				return c;
		}
		return null;
	}

	@Override
	public int hashCode()
	{
		// A null list hashes to 0; otherwise the list hash comes from ArgumentHasher.
		return countries == null ? 0 : ArgumentHasher.Get(countries);
	}

	@ListVisualizer.RegisteredView(className = "com.session.core.ui.UIItemCountry")
	public static class DataCountry implements IListRequest.IdentifiedItem, Serializable
	{
		static final long serialVersionUID = StringHash.Get("DataCountry");
		
		@ParserUtils.Data(notnull = true)
		public Integer id;
		
		@ParserUtils.Data(notnull = true)
		public Integer code;	
		
	    @ParserUtils.Data(notnull = true)
		public String name;		
	    
	    @ParserUtils.Data
		public String icon;
	    
	    @ParserUtils.Data
		public String mask;
	    
	    @ParserUtils.Data
		public String lang;
	    
	    @ParserUtils.Data(name = "min_phone_length")
	    public Integer minPhoneLength;		
	    
	    @ParserUtils.Data
		public Boolean delivery;
	    
	    @ParserUtils.Data
		public Boolean pickup;

		@ParserUtils.Data
		public Boolean has_friendly_countries = null;

		@ParserUtils.Data
		public String isoCode = null;

		@ParserUtils.Data
		public DataCurrency default_currency;

		@ParserUtils.Data
		public ArrayList<DataCountryAuthorizationMethod> authorization_methods = null;
	    
		@Override
		public int getId() {
			// Mixes a fixed type tag with the id, so items of other types with the same id hash
			// differently.
			return ArgumentHasher.Get("DataCountry", id);
		}
		
		@Override
		public int getModifyId() {
			// Covers every parsed field except id and default_currency, so a currency change alone
			// does not change this value.
			return ArgumentHasher.Get(code, name, icon, mask, lang, minPhoneLength, delivery, pickup, has_friendly_countries, isoCode, authorization_methods);
		}

		@Override
		public int hashCode()
		{
			return getId() + getModifyId();
		}
		
		@Override
		public String toString()
		{
			// Renders as the name followed by the dialing code, for example "name (+44)".
			return String.format("%s (+%d)", name, code);
		}
	}

	/**
	 * Parsed description of one way to authorize in a country; every field may stay null.
	 */
	public static class DataCountryAuthorizationMethod implements Serializable {

		static final long serialVersionUID = StringHash.Get("DataCountryAuthorizationMethod");

		@ParserUtils.Data
		public Integer id = null;

		@ParserUtils.Data
		public String url = null;

		@ParserUtils.Data
		public Integer type = null;

		@ParserUtils.Data
		public String name = null;

		@ParserUtils.Data
		public String icon = null;
	}
}
