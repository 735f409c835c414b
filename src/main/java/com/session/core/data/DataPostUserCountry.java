/*
 * Holds a user's country as parsed from the server. Only its id is kept, and hashCode hashes that
 * id alone.
 */
package com.session.core.data;

import com.garraria.ArgumentHasher;
import com.garraria.parser.ParserUtils;
import com.garraria.StringHash;

import java.io.Serializable;

public class DataPostUserCountry implements Serializable {
    static final long serialVersionUID = StringHash.Get("DataPostUserCountry");

    @ParserUtils.Data
    public Integer id;

    @Override
    public int hashCode() {
        return ArgumentHasher.Get(id);

    }
}
