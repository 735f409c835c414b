/*
 * Lists the ways a session token can be obtained, each with a stable numeric id, a grant type and
 * client credentials. Phone picks its values by whether the BUSINESS app type is current, and that
 * check runs once, when the enum entries are first created. find maps a stored id back to an
 * entry, and getLastTokenSource applies find to the id held in Core.tokenSource.
 */
package com.session.core

enum class TokenSource(val id:Int, val grantType:String, val clientId:String, val clientSecret:String, val canRefreshToken: Boolean = true) {
    Phone(0,
            if (AppType.BUSINESS.isCurrent()) "http://grant.example/grant/business" else "http://grant.example",
            if (AppType.BUSINESS.isCurrent()) "BUSINESS_PHONE_CLIENT_ID" else "PHONE_CLIENT_ID",
            if (AppType.BUSINESS.isCurrent()) "BUSINESS_PHONE_CLIENT_SECRET" else "PHONE_CLIENT_SECRET"),
    /**
     * Carries empty grant and client values and is the only entry whose canRefreshToken is false.
     */
    Backdoor(1, "", "", "", canRefreshToken = false),
    Login(2, "https://api.example/grant/email",
            "LOGIN_CLIENT_ID",
            "LOGIN_CLIENT_SECRET"),
    SmsRu(3, "https://api.example/grant/sms_ru",
            "SMS_RU_CLIENT_ID",
            "SMS_RU_CLIENT_SECRET"),
    External(4, "https://api.example/grant/external",
            "EXTERNAL_CLIENT_ID",
            "EXTERNAL_CLIENT_SECRET");

    companion object{
        /**
         * Linear scan over all entries that returns the first with a matching id, or null when no
         * entry has it.
         */
        fun find(id:Int):TokenSource?{
            values().forEach {
                if (it.id == id)
                    return it
            }
            return null
        }
        fun getLastTokenSource():TokenSource?{
            // Returns null both when nothing is stored and when the stored id matches no entry.
            val id =Core.tokenSource.get()
            id?.let {return find(it)}
            return null
        }
    }
}
