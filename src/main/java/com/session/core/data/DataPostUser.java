/*
 * Holds the author of a post or comment as parsed from the server, including online state, city,
 * country and subscription flag. DataPost and DataPostComment include this object in their
 * getModifyId hashes.
 */
package com.session.core.data;

import com.session.core.utils.FioHelper;
import com.garraria.ArgumentHasher;
import com.garraria.parser.ParserUtils;
import com.garraria.StringHash;

import java.io.Serializable;
import java.util.Date;

public class DataPostUser implements Serializable {
    static final long serialVersionUID = StringHash.Get("DataPostUser_v2");

    /**
     * Two reserved ids at the top of the int range, Integer.MAX_VALUE and one below it, so they
     * stay distinct from each other.
     */
    public static final Integer SupportUser = Integer.MAX_VALUE;
    public static final Integer UnkhownMyself = SupportUser - 1;

    @ParserUtils.Data
    public Integer id;
    @ParserUtils.Data
    public Integer account_id;
    @ParserUtils.Data
    public String username;
    @ParserUtils.Data
    public String name;
    @ParserUtils.Data
    public String surname;

    @ParserUtils.Data
    public Integer rating;
    @ParserUtils.Data
    public String photo;
    @ParserUtils.Data
    public Boolean is_online;

    @ParserUtils.Data
    public String status;

    @ParserUtils.Data
    public String status_icon;

    @ParserUtils.Data(format = "yyyy-MM-dd'T'HH:mm:ssZ")
    public Date last_login_date;

    @ParserUtils.Data
    public DataResultCities.DataCity city = null;

    @ParserUtils.Data
    public Boolean is_blocked = null;

    @ParserUtils.Data
    public DataPostUserCountry country = null;

    @ParserUtils.Data
    public String email;

    @ParserUtils.Data
    public Boolean subscribe = null;

    /**
     * Ignores the parsed username field and builds the result from name and surname through
     * FioHelper.
     */
    public String getUsername() {
        return FioHelper.INSTANCE.getFio(name, surname);
    }

    @Override
    public int hashCode() {
        // account_id, rating, status, status_icon and email are left out of the hash.
        return ArgumentHasher.Get(id,
                username,
                name,
                surname,
                photo,
                is_online,
                last_login_date,
                city,
                is_blocked,
                country,
                subscribe
        );

    }
}
