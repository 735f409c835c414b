/*
 * Serializable user record with name, phone, country, token and id data; every field is nullable
 * except testBase, which defaults to false.
 */
package com.session.core.utils

import java.io.Serializable

class DataUser:Serializable {
	var name: String ?= null
	var memberId: String ?= null
	var phoneNum: String ?= null
	var countryCode: Int ?= null
	var countryId: Int ?= null
	var token: String ?= null
	var tokenSource: Int ?= null
	var refreshToken: String ?= null
	var deviceID: String ?= null
	var userId: Int ?= null
	var testBase: Boolean = false
}
