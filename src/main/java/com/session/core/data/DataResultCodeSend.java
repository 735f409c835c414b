/*
 * Holds the token fields of an authorization response as parsed from the server, including access
 * and refresh tokens, token type, scope and expires_in.
 */
package com.session.core.data;

import com.garraria.parser.ParserUtils;
import com.garraria.updater.ResponceData;
import com.garraria.StringHash;

public class DataResultCodeSend extends ResponceData {
    static final long serialVersionUID = StringHash.Get("DataResultCodeSend");

    @ParserUtils.Data
    public String access_token;
    @ParserUtils.Data
    public String refresh_token;
    @ParserUtils.Data
    public String token_type;
    @ParserUtils.Data
    public String scope;
    @ParserUtils.Data
    public Integer expires_in;
}
