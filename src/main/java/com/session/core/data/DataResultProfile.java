/*
 * Models a parsed user profile reply: top-level fields marked @ParserUtils.Data are filled from
 * the response, with nested Serializable types for language, phones, rating, counters and
 * accounts. The three methods derive values from the first list entries and from the name parts,
 * and each returns a fallback instead of failing when a list is null or empty.
 */
package com.session.core.data;

import com.session.core.utils.FioHelper;
import com.garraria.ArgumentHasher;
import com.garraria.parser.ParserUtils;
import com.garraria.updater.ResponceData;
import com.garraria.StringHash;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class DataResultProfile extends ResponceData {
    static final long serialVersionUID = StringHash.Get("DataResultProfile");
    /**
     * Looks only at the first account: when accounts is null or empty, or its cheque_whole_period
     * is null, the value stays 0 and the result is true; a first account holding 3 gives false.
     */
    public boolean canChangeName() {
        Integer tmp_cheque = 0;
        if (accounts != null && accounts.size() > 0 && accounts.get(0).cheque_whole_period!=null)
            tmp_cheque = accounts.get(0).cheque_whole_period;
        return tmp_cheque == 0;
    }

    /**
     * Returns the number of the first listed phone, or null when user_phones is null or empty.
     */
    public String getPhone() {
        if (user_phones != null && user_phones.size() > 0)
            return user_phones.get(0).phone_number;
        return null;
    }

    /**
     * Builds the display name from name and surname through FioHelper.
     */
    public String getUsername() {
        return FioHelper.INSTANCE.getFio(name, surname);
    }

    public static class DataUserLanguage implements Serializable {
        static final long serialVersionUID = StringHash.Get("DataUserLanguage");

        /**
         * Every field in DataUserLanguage and DataUserPhone is flagged notnull, unlike the fields
         * of the other nested types.
         */
        @ParserUtils.Data(notnull = true)
        public String name;
        @ParserUtils.Data(notnull = true)
        public String lang_short;
        @ParserUtils.Data(notnull = true)
        public String android_translation_name;
        @ParserUtils.Data(notnull = true)
        public String ios_translation_name;
        @ParserUtils.Data(notnull = true)
        public Integer id;
    }

    public static class DataUserPhone implements Serializable {
        static final long serialVersionUID = StringHash.Get("DataUserPhone");

        @ParserUtils.Data(notnull = true)
        public Integer country_id;
        @ParserUtils.Data(notnull = true)
        public String phone_number;
    }

    public static class DataUserRate implements Serializable {
        static final long serialVersionUID = StringHash.Get("DataUserRate");

        @ParserUtils.Data
        public Integer id;
        @ParserUtils.Data
        public String rate_date;
        @ParserUtils.Data
        public String next_rate_date;
        @ParserUtils.Data
        public Integer rate;
        @ParserUtils.Data
        public Integer os_type;
        @ParserUtils.Data
        public String os_version;
        @ParserUtils.Data
        public String app_build;
    }

    public static class DataCounts implements Serializable {
        /**
         * The ID is hashed from the label DataResultProfileCounts rather than the class name, so
         * changing this string changes serial compatibility.
         */
        static final long serialVersionUID = StringHash.Get("DataResultProfileCounts");

        @ParserUtils.Data
        public Integer subscribes;
        @ParserUtils.Data
        public Integer subscribers;
        @ParserUtils.Data
        public Integer friends;
        @ParserUtils.Data
        public Integer blocked_users = 0;   //! Кол-во заблокированных
        @ParserUtils.Data
        public Integer unsubscribe_stores = 0;  //! Кол-во отписок от магазинов
        @ParserUtils.Data
        public Integer unsubscribe_companies = 0;   //! Кол-во отписок от компаний

        /**
         * Adds the three counters, e.g. 0 blocked + 1 store + 0 companies = 1 > 0 gives true; they
         * start at 0 but are unboxed here, so none may be null when this runs.
         */
        public boolean isBlockedOrUnsubscribed() {
            return (blocked_users+unsubscribe_stores+unsubscribe_companies) > 0;
        }

        /**
         * Hashes all six counters, including the three blocked or unsubscribed counts, through
         * ArgumentHasher.Get.
         */
        @Override
        public int hashCode() {
            return ArgumentHasher.Get(subscribes, subscribers, friends, blocked_users, unsubscribe_stores, unsubscribe_companies);
        }
    }

    public static class DataUserAccount implements Serializable {
        static final long serialVersionUID = StringHash.Get("DataResultProfileUserAccount");

        @ParserUtils.Data
        public String member_id;
        @ParserUtils.Data
        public String guarantor_code;
        @ParserUtils.Data
        public Integer id;
        @ParserUtils.Data
        public Boolean isDarkDoor;
        @ParserUtils.Data
        public Integer struct_whole_period_sum;
        /**
         * Starts at 0, the value that canChangeName treats as allowing a name change.
         */
        @ParserUtils.Data
        public Integer cheque_whole_period = 0;
        @ParserUtils.Data
        public String company_logo;
        @ParserUtils.Data
        public String company_name;
        @ParserUtils.Data
        public Integer company_id;
    }

    @ParserUtils.Data
    public Boolean member_is_default_upline;
    @ParserUtils.Data
    public DataUserRate rate;
    @ParserUtils.Data
    public String member_id;
    @ParserUtils.Data
    public Integer account_id;
    @ParserUtils.Data
    public Integer id;
    @ParserUtils.Data
    public DataCounts counts;
    @ParserUtils.Data
    public String email;
    @ParserUtils.Data
    public String guarantor_code;
    /**
     * Explicitly null so that an absent value stays distinct from true or false.
     */
    @ParserUtils.Data
    public Boolean is_need_location = null;
    @ParserUtils.Data
    public String name;

    @ParserUtils.Data
    public String surname;
    @ParserUtils.Data
    public String photo;
    @ParserUtils.Data
    public String birth_date;
    @ParserUtils.Data
    public Integer gender;
    @ParserUtils.Data
    public DataUserLanguage language;
    @ParserUtils.Data
    public ArrayList<DataUserAccount> accounts;
    @ParserUtils.Data
    public ArrayList<DataUserPhone> user_phones;
    @ParserUtils.Data
    public Integer business_company_role;
    @ParserUtils.Data
    public Integer company_id;
    /**
     * Starts at 0 rather than null.
     */
    @ParserUtils.Data
    public Integer volume_whole_period = 0;
    @ParserUtils.Data
    public DataCityCountry country;
    @ParserUtils.Data
    public DataResultCities.DataCity city;
    /**
     * Parsed with the pattern given in the annotation, a date and time followed by a zone offset.
     */
    @ParserUtils.Data(format = "yyyy-MM-dd'T'HH:mm:ssZ")
    public Date created_date;
    @ParserUtils.Data
    public String profileStatus;
}
