/*
 * Holds the parsed reply to a phone submission: the token, expiry, scope and error-description
 * fields are marked for the parser, while isWaitForCode carries no parser annotation.
 */
package com.session.core.data;

import com.garraria.parser.ParserUtils;
import com.garraria.updater.ResponceData;
import com.garraria.StringHash;

public class DataResultPhoneSend extends ResponceData {
    static final long serialVersionUID = StringHash.Get("DataResultPhoneSend");

    @ParserUtils.Data
    public String access_token;
    @ParserUtils.Data
    public String refresh_token;
    @ParserUtils.Data
    public String token_type;
    @ParserUtils.Data
    public Integer expires_in;
    @ParserUtils.Data
    public String scope;
    @ParserUtils.Data
    public String error_description;
    public boolean isWaitForCode;
}
