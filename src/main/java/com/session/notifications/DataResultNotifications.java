/*
 * Models a page of notifications parsed from a server response. ParserUtils fills the annotated
 * fields, and each notification carries its type, post, associated user and attachments. List code
 * tells entries apart by getId and detects changed content by getModifyId. The nested types
 * override hashCode over their own fields without overriding equals.
 */
package com.session.notifications;

import com.garraria.ArgumentHasher;
import com.garraria.StringHash;
import com.garraria.parser.ParserUtils;
import com.garraria.updater.IListRequest;
import com.garraria.updater.ListVisualizer;
import com.garraria.updater.ResponceData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class DataResultNotifications extends ResponceData {
    /**
     * The version suffix is part of the hashed string, so changing it gives a new serialVersionUID
     * and earlier serialized instances no longer deserialize.
     */
    static final long serialVersionUID = StringHash.Get("DataResultNotifications_v3");

    @ParserUtils.Data
    public ArrayList<DataNotification> notifications;
    /**
     * These three fields carry no ParserUtils.Data annotation and keep these defaults unless other
     * code sets them.
     */
    public boolean hasMore = false;
    public boolean hasSubscription = true;
    public int start = 0;

    public static class DataNotificationType implements Serializable {
        static final long serialVersionUID = StringHash.Get("DataNotificationType");
        @ParserUtils.Data
        public Integer id;
        @ParserUtils.Data
        public String name;

        @Override
        public int hashCode() {
            return ArgumentHasher.Get(this.id, this.name);
        }

    }

    public static class DataNotificationAssocUser implements Serializable {
        static final long serialVersionUID = StringHash.Get("DataNotificationAssocUser");
        @ParserUtils.Data
        public Integer id;
        @ParserUtils.Data
        public String name;
        @ParserUtils.Data
        public String surname;
        @ParserUtils.Data
        public String email;
        @ParserUtils.Data
        public String photo;
        @ParserUtils.Data
        public String middleName;

        /**
         * email is left out of the hash, so two users that differ only in email hash the same.
         */
        @Override
        public int hashCode() {
            return ArgumentHasher.Get(this.id, this.name, this.surname, this.photo, this.middleName);
        }
    }

    public static class DataNotificationPost implements Serializable {
        static final long serialVersionUID = StringHash.Get("DataNotificationPost");
        @ParserUtils.Data
        public Integer id;

        @Override
        public int hashCode() {
            return ArgumentHasher.Get(this.id);
        }
    }

    /**
     * Registers UIItemNotification as the view ListVisualizer uses for this item type.
     */
    @ListVisualizer.RegisteredView(view = UIItemNotification.class)
    public static class DataNotification implements Serializable, IListRequest.IdentifiedItem {
        static final long serialVersionUID = StringHash.Get("DataNotification");

        @ParserUtils.Data(notnull = true)
        public Integer id;
        /**
         * The JSON key is new, a Java keyword, so the field takes another name and the key is
         * given explicitly.
         */
        @ParserUtils.Data(name = "new")
        public Boolean isNew;
        @ParserUtils.Data
        public ArrayList<DataNotificationAttachment> attachements;
        @ParserUtils.Data
        public String title;
        @ParserUtils.Data
        public String message;
        @ParserUtils.Data(format = "yyyy-MM-dd'T'HH:mm:ssZ")
        public Date created_date;
        @ParserUtils.Data(format = "yyyy-MM-dd'T'HH:mm:ssZ")
        public Date view_date;

        @ParserUtils.Data
        public DataNotificationPost post;
        @ParserUtils.Data
        public DataNotificationType type;
        @ParserUtils.Data
        public DataNotificationAssocUser assoc_user;

        @ParserUtils.Data
        public String url_icon;


        /**
         * Mixing in the class keeps equal numeric ids of other item types from giving the same id.
         */
        @Override
        public int getId() {
            return ArgumentHasher.Get(this.getClass(), this.id);
        }

        /**
         * view_date and url_icon are not part of this value, so a change in only those fields
         * leaves it unchanged.
         */
        @Override
        public int getModifyId() {
            return ArgumentHasher.Get(this.created_date, this.attachements, this.title, this.message, this.type, this.post, this.assoc_user, this.isNew);
        }

    }

    public static class DataNotificationAttachmentType implements Serializable {
        static final long serialVersionUID = StringHash.Get("DataNotificationAttachmentType");
        @ParserUtils.Data(notnull = true)
        public Integer id;
        @ParserUtils.Data(notnull = true)
        public String name;

        @Override
        public int hashCode() {
            return ArgumentHasher.Get(this.id, this.name);
        }

    }

    public static class DataNotificationAttachment implements Serializable {
        static final long serialVersionUID = StringHash.Get("DataNotificationAttachment");
        @ParserUtils.Data(notnull = true)
        public Integer id;
        @ParserUtils.Data(notnull = true, name = "notification_attachement_type")
        public DataNotificationAttachmentType type;
        @ParserUtils.Data(notnull = true)
        public String path;

        @Override
        public int hashCode() {
            return ArgumentHasher.Get(this.id, this.type, this.path);
        }

        public boolean isAudio() {
            // Dereferences type and type.id, so both must be non-null; both are declared notnull
            // for the parser.
            return this.type.id.equals(1);
        }

        /**
         * Same check against type id 2, so an attachment matches at most one of isAudio and
         * isCustom.
         */
        public boolean isCustom() {
            return this.type.id.equals(2);
        }

    }


}
