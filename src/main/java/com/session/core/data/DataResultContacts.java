/*
 * Holds a parsed contact list and offers lookups by id and a cleaning sort. Each method first
 * calls createContacts, so contacts is never null after any of them runs. sortContacts drops
 * contacts without a name or phone and then orders the rest with DataContact.compareTo, which
 * groups names by the script of their first letter. DataContact caches its display name from
 * FioHelper on first use.
 */
package com.session.core.data;

import android.annotation.TargetApi;
import android.os.Build;

import com.session.core.utils.FioHelper;
import com.garraria.ArgumentHasher;
import com.garraria.parser.ParserUtils;
import com.garraria.ScreenUtils;
import com.garraria.updater.IListRequest;
import com.garraria.updater.ResponceData;
import com.garraria.StringHash;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

public class DataResultContacts extends ResponceData {
    static final long serialVersionUID = StringHash.Get("DataResultContacts");

    @ParserUtils.Data
    public ArrayList<DataContact> contacts;

    @Override
    public int hashCode() {
        return ArgumentHasher.Get(contacts);

    }

    /**
     * Turns a null list into an empty one. Each lookup and sortContacts calls this first.
     */
    public void createContacts() {
        if (contacts == null)
            contacts = new ArrayList<>();
    }

    /**
     * Linear scan that returns the first contact whose id equals _id, or null when none matches.
     */
    public DataContact getContact(Integer _id) {
        createContacts();
        if (contacts != null) {
            for (DataContact contact : contacts) {
                if (_id.equals(contact.id))
                    return contact;
            }
        }
        return null;
    }

    /**
     * The result follows the order of ids, skips ids with no contact, and takes only the first
     * match per id. For example, ids [5, 9, 5] with contacts 5 and 7 give [contact 5, contact 5].
     */
    public ArrayList<DataContact> getContacts(ArrayList<Integer> ids) {
        createContacts();
        ArrayList<DataContact> result = new ArrayList<>();
        if (contacts != null) {
            for (Integer id : ids) {
                for (DataContact contact : contacts) {
                    if (id.equals(contact.id)) {
                        result.add(contact);
                        break;
                    }
                }
            }
        }
        return result;
    }

    public static class DataContact implements Serializable, IListRequest.IdentifiedItem, Comparable<DataContact> {
        static final long serialVersionUID = StringHash.Get("DataContact");

        /**
         * Only name is set, from the "unknown_contact" string resource. id and all other fields
         * stay null.
         */
        public static DataContact Unknown() {
            DataContact result = new DataContact();
            result.name = ScreenUtils.getStr("unknown_contact");
            return result;
        }

        @Override
        public int getId() {
            // Hashing the class together with the id keeps contacts apart from other item kinds
            // that hash the same number.
            return ArgumentHasher.Get(getClass(), id);
        }

        @Override
        public int getModifyId() {
            return ArgumentHasher.Get(id_in_device, name, surname, birth_date, email, favourite, phone, connected_account);

        }

        /**
         * Built from name and surname on the first call and then reused. Later changes to name or
         * surname are not picked up until the transient cache is lost through serialization.
         */
        public String getName() {
            if (fio == null)
                fio = FioHelper.INSTANCE.getFio(name, surname);
            return fio;
        }

        @ParserUtils.Data
        public Integer id;
        @ParserUtils.Data
        public Integer contact_id;
        @ParserUtils.Data
        public Integer account_id;
        @ParserUtils.Data
        public String phone;
        @ParserUtils.Data
        public String name;
        @ParserUtils.Data
        public String id_in_device;
        @ParserUtils.Data
        public Boolean gender;

        @ParserUtils.Data
        public String surname;
        @ParserUtils.Data
        public String birth_date;
        @ParserUtils.Data
        public String email;

        @ParserUtils.Data
        public Boolean favourite;

        @ParserUtils.Data
        public DataResultFilterAccounts.DataResultFilterAccount connected_account;

        @ParserUtils.Data
        public Integer filled;
        public boolean isFilled() {
            return filled != null && filled>0;
        }

        transient String fio;
        public char firstChar;

        // Cyrillic names sort first, then Latin, then everything else
        @Override
        @TargetApi(Build.VERSION_CODES.KITKAT)
        public int compareTo(DataContact another) {
            // An empty name sorts by a space character. Names with the same first character
            // compare as whole strings.
            String fio1 = getName();
            int char1 = ' ';
            if (fio1.length() > 0)
                char1 = fio1.charAt(0);

            String fio2 = another.getName();
            int char2 = ' ';
            if (fio2.length() > 0)
                char2 = fio2.charAt(0);

            if (char1 == char2) {
                return fio1.compareTo(fio2);
            } else {
                // Letters from Cyrillic А–я get 10000 added, Latin A–z get 100000, and any other
                // character gets 1000000. So "Борис" vs "Bob" gives 1041+10000 - (66+100000),
                // which is negative and puts the Cyrillic name first. Within a group, the raw
                // character difference decides.
                if ((char1 >= 'А' && char1 <= 'Я') || (char1 >= 'а' && char1 <= 'я'))
                    char1 += 10000;
                else if ((char1 >= 'A' && char1 <= 'Z') || (char1 >= 'a' && char1 <= 'z'))
                    char1 += 100000;
                else
                    char1 += 1000000;

                if ((char2 >= 'А' && char2 <= 'Я') || (char2 >= 'а' && char2 <= 'я'))
                    char2 += 10000;
                else if ((char2 >= 'A' && char2 <= 'Z') || (char2 >= 'a' && char2 <= 'z'))
                    char2 += 100000;
                else
                    char2 += 1000000;

                return char1 - char2;
            }

        }
    }

    public void sortContacts() {
        createContacts();
        // Removing at i shifts later items left, so i and cnt step back together to re-check the
        // new item at i. Contacts with an empty name or a null phone are dropped.
        for (int i = 0, cnt = contacts.size(); i < cnt; ++i) {
            DataContact contact = contacts.get(i);
            if (contact.getName().equals("") || contact.phone == null) {
                contacts.remove(i);
                i--;
                cnt--;
            }
        }

        Collections.sort(contacts);
    }

}
