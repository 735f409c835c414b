/*
 * Rating top response: an optional title and value name plus a required list of users, each a list
 * item drawn by the registered top-user view. Each user adds four display flags that are not
 * parsed and start false. All flags feed the modify id, so switching a divider or highlight flag
 * makes the list treat the row as changed while its id, taken from the user id, stays the same.
 */
package com.session.rating;

import com.session.rating.ui.UIItemRatingTopUser;
import com.garraria.ArgumentHasher;
import com.garraria.StringHash;
import com.garraria.parser.ParserUtils;
import com.garraria.updater.IListRequest;
import com.garraria.updater.ListVisualizer;
import com.garraria.updater.ResponceData;

import java.io.Serializable;
import java.util.ArrayList;

public class DataResultTop extends ResponceData {
    /**
     * Serial version is a hash of a fixed string; altering it makes stored instances unreadable.
     */
    static final long serialVersionUID = StringHash.Get("DataResultTop_v2");

    @ListVisualizer.RegisteredView(view = UIItemRatingTopUser.class)
    public static class DataTop implements Serializable, IListRequest.IdentifiedItem {
        static final long serialVersionUID = StringHash.Get("DataTop_v2");

        /**
         * id пользователя
         */
        @ParserUtils.Data(notnull = true)
        public Integer id;
        /**
         * ФИО
         */
        @ParserUtils.Data(notnull = true)
        public String fio;
        /**
         * Фото
         */
        @ParserUtils.Data
        public String photo;
        /**
         * Рейтинг пользователя
         */
        @ParserUtils.Data(notnull = true)
        public Double value;
        /**
         * Место в рейтинге
         */
        @ParserUtils.Data(notnull = true)
        public Integer place;
        /**
         * изменение места в рейтинге за день
         */
        @ParserUtils.Data
        public Integer dayDelta;
        /**
         * Иконка статуса
         */
        @ParserUtils.Data
        public String status_icon;
        /**
         * Статус блока для пиктограммы
         */
        @ParserUtils.Data
        public String status;

        /**
         * Display flags with no parser annotation; parsing never sets them.
         */
        public boolean hasTopDivider = false;
        public boolean hasBottomDivider = false;
        public boolean isMe = false;
        public boolean isGray = false;

        @Override
        public int getId() {
            return ArgumentHasher.Get(getClass(), id);
        }

        @Override
        public int getModifyId() {
            // Every parsed field but id and every display flag is hashed, e.g. only place moving
            // from 3 to 2 still yields a new modify id.
            return ArgumentHasher.Get(fio, photo, value, place, dayDelta, status, status_icon, hasTopDivider, hasBottomDivider, isMe, isGray);
        }

        @Override
        public String toString() {
            // Prints the name and rating value, e.g. the fio followed by 12.5.
            return fio + " " + value;
        }
    }

    @ParserUtils.Data
    public String title;
    @ParserUtils.Data
    public String valuename;
    @ParserUtils.Data(notnull = true)
    public ArrayList<DataTop> users;
}
