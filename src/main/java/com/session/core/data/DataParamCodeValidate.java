/*
 * Serializable parameters for validating a phone code sent to a number in a given country.
 */
package com.session.core.data;

import com.garraria.StringHash;

import java.io.Serializable;

public class DataParamCodeValidate implements Serializable
{

	static final long serialVersionUID = StringHash.Get("DataParamCodeValidate");

	public String phone;
	public int countryCode;
	public int countryId;
	public boolean waitCall = false;

	/**
	 * Parameter order is phone, countryId, countryCode, unlike the field order; waitCall stays
	 * false.
	 */
	public DataParamCodeValidate(String phone, int countryId, int countryCode)
	{
		this.phone = phone;
		this.countryCode = countryCode;
		this.countryId = countryId;
	}

}
