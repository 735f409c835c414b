/*
 * Wraps a JSON object body and reads, writes, removes, lists, searches and sorts values inside it
 * by variable-length paths of keys and indexes. The body is held either as a parsed JSONObject or,
 * across save and restore, as bodyString text. checkJSONCommit turns the text into the object
 * lazily, and the accessors call it before touching the body. Typed reads go through getData with
 * a ValueGetter strategy that does the final lookup, while setData and addData walk the same path
 * shape to write. Array walks with filters and visitors run through the recursive getArray, which
 * either collects results or, given a null list, only drives callbacks; DataItemDynamic is the row
 * type those walks hand out.
 */
package com.garraria.updater;

import android.os.Looper;

import com.garraria.ArgumentHasher;
import com.garraria.Logger;
import com.garraria.StringHash;
import com.garraria.jsonobj.JSONArray;
import com.garraria.jsonobj.JSONException;
import com.garraria.jsonobj.JSONObject;
import com.garraria.jsonobj.JsonConvert;
import com.garraria.setting.SettingHelper;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

@SuppressWarnings({"SameParameterValue", "unused"})
public class DataResultDynamic extends ResponceData implements SettingHelper.SettingLifecycle {
    // The serialization version comes from a hash of the class name text rather than a literal, so
    // it stays fixed as long as StringHash.Get returns the same value for that text.
    static final long serialVersionUID = StringHash.Get("DataResultDynamic");
    // Serialized form of the body. beforeSave fills it, checkJSONCommit parses it when bodyJson is
    // null, and each initAsNew clears it.
    private String bodyString;
    // Transient, so after deserialization this is null and checkJSONCommit rebuilds it from
    // bodyString.
    private transient JSONObject bodyJson;

    // A missing entry or JSON null gives null instead of a converted value, so getData falls back
    // to the caller's default; any other value is turned into text by JsonConvert.
    private static ValueGetter<String> GetterString = new ValueGetter<String>() {
        @Override
        public String fromInteger(JSONArray j, Integer field) {
            Object result = j.opt(field);
            if (result == null || result == JSONObject.NULL) {
                return null;
            }
            return JsonConvert.toString(result);
        }

        @Override
        public String fromString(JSONObject j, String field) {
            Object result = j.opt(field);
            if (result == null || result == JSONObject.NULL) {
                return null;
            }
            return JsonConvert.toString(result);
        }
    };
    // The raw entry, possibly null, goes straight to JsonConvert; whether its result is null
    // decides if getData uses the default.
    private static ValueGetter<Boolean> GetterBoolean = new ValueGetter<Boolean>() {

        @Override
        public Boolean fromInteger(JSONArray j, Integer field) {
            return JsonConvert.toBoolean(j.opt(field));
        }

        @Override
        public Boolean fromString(JSONObject j, String field) {
            return JsonConvert.toBoolean(j.opt(field));
        }
    };
    private static ValueGetter<Integer> GetterInteger = new ValueGetter<Integer>() {
        @Override
        public Integer fromInteger(JSONArray j, Integer field) {
            return JsonConvert.toInteger(j.opt(field));
        }

        @Override
        public Integer fromString(JSONObject j, String field) {
            return JsonConvert.toInteger(j.opt(field));
        }
    };
    private static ValueGetter<Long> GetterLong = new ValueGetter<Long>() {

        @Override
        public Long fromInteger(JSONArray j, Integer field) {
            return JsonConvert.toLong(j.opt(field));
        }

        @Override
        public Long fromString(JSONObject j, String field) {
            return JsonConvert.toLong(j.opt(field));
        }
    };
    // Gives the element count only when the entry is a JSONArray; an object, scalar or missing
    // entry gives null, which getData turns into the default.
    private static ValueGetter<Integer> GetterLength = new ValueGetter<Integer>() {
        @Override
        public Integer fromInteger(JSONArray j, Integer field) {
            Object value = j.opt(field);
            if (value instanceof JSONArray) {
                return ((JSONArray) value).length();
            }
            return null;
        }

        @Override
        public Integer fromString(JSONObject j, String field) {
            Object value = j.opt(field);
            if (value instanceof JSONArray) {
                return ((JSONArray) value).length();
            }
            return null;
        }
    };
    private static ValueGetter<Double> GetterDouble = new ValueGetter<Double>() {
        @Override
        public Double fromInteger(JSONArray j, Integer field) {
            return JsonConvert.toDouble(j.opt(field));
        }

        @Override
        public Double fromString(JSONObject j, String field) {
            return JsonConvert.toDouble(j.opt(field));
        }
    };
    // Used as a getter so that remove can reuse getData's path walk: the last step deletes the
    // entry and reports whether something was there.
    private static ValueGetter<Boolean> GetterRemove = new ValueGetter<Boolean>() {

        @Override
        public Boolean fromInteger(JSONArray j, Integer field) {
            return j.remove(field) != null;
        }

        @Override
        public Boolean fromString(JSONObject j, String field) {
            return j.remove(field) != null;
        }
    };
    private static ValueGetter<JSONObject> GetterJSONObject = new ValueGetter<JSONObject>() {
        @Override
        public JSONObject fromInteger(JSONArray j, Integer field) {
            return j.optJSONObject(field);
        }

        @Override
        public JSONObject fromString(JSONObject j, String field) {
            return j.optJSONObject(field);
        }
    };
    private static ValueGetter<JSONArray> GetterJSONArray = new ValueGetter<JSONArray>() {
        @Override
        public JSONArray fromInteger(JSONArray j, Integer field) {
            return j.optJSONArray(field);
        }

        @Override
        public JSONArray fromString(JSONObject j, String field) {
            return j.optJSONArray(field);
        }
    };
    // Wraps a nested object in a new DataResultDynamic; that constructor stores the JSONObject it
    // is given, so the wrapper reads and writes the same instance.
    private static ValueGetter<DataResultDynamic> GetterDynamic = new ValueGetter<DataResultDynamic>() {
        @Override
        public DataResultDynamic fromInteger(JSONArray j, Integer field) {
            JSONObject result = j.optJSONObject(field);
            if (result != null) {
                return new DataResultDynamic(result);
            }
            return null;
        }

        @Override
        public DataResultDynamic fromString(JSONObject j, String field) {
            JSONObject result = j.optJSONObject(field);
            if (result != null) {
                return new DataResultDynamic(result);
            }
            return null;
        }
    };

    // Invoked after each write by setData and addData; remove, clear and initAsNew change the body
    // without calling it.
    public Function0<Unit> onChangeListener;

    // Swaps the body without touching bodyString; getArray uses it to point one reused
    // DataItemDynamic at each array element in turn.
    void setBodyJson(JSONObject item) {
        bodyJson = item;
    }

    // Strategy for the last step of a path: fromInteger reads index field of an array, fromString
    // reads key field of an object. getData and getArray choose between them by the type of the
    // final path element.
    public interface ValueGetter<T> {
        T fromInteger(JSONArray j, Integer field) throws ParseException;

        T fromString(JSONObject j, String field) throws ParseException;
    }

    // Leaves both the text and the object null; the first checkJSONCommit then builds an empty
    // body from the text "{}".
    public DataResultDynamic() {

    }

    // Parses at once through initAsNew, so malformed JSON yields an empty object rather than an
    // exception.
    public DataResultDynamic(String item) {
        initAsNew(item);
    }

    // Keeps the given object as the body, so reads and writes through this wrapper act on that
    // same instance.
    public DataResultDynamic(JSONObject j) {
        bodyJson = j;
    }

    // Decides per array element whether getArray collects it or descends into it. The element
    // arrives in a shared DataItemDynamic that is re-pointed at the next element afterwards, so a
    // reference kept past the call will show a later element.
    public interface ItemFilter {
        /**
         * @param valueItem   Итем фильтрации
         * @param controlItem Контролер итерации
         */
        boolean isFind(DataItemDynamic valueItem, IterateControl controlItem);

    }

    // Called for every element of the array before getArray collects it or descends; unlike
    // ItemFilter it cannot skip an element.
    public interface ItemVisitor {
        void isFind(DataItemDynamic valueItem);
    }

    // Walks the path for its callbacks only: the list is null, so nothing is collected and the
    // getter's null id and subtype are never used. Exceptions inside the walk are swallowed by the
    // private itterate.
    public void itterate(Object... path) {

        checkJSONCommit();

        // first is false so the walk visits every matching element instead of stopping after the
        // first.
        itterate(bodyJson, new DataGetterItem(null, null), false, path);
    }

    /**
     * Walks the array under key with the filter; lets Kotlin pass the filter as a trailing lambda.
     */
    public void itterate(Object key, ItemFilter filter) {
        itterate(new Object[]{key, filter});
    }

    /**
     * Walks the arrays under key1 and, inside each element that passes filter1, under key2.
     */
    public void itterate(Object key1, ItemFilter filter1, Object key2, ItemFilter filter2) {
        itterate(new Object[]{key1, filter1, key2, filter2});
    }

    /**
     * Runs the action on each element of the array under key.
     */
    public void itterate(Object key, Function1<DataItemDynamic, Unit> action) {
        itterate(new Object[]{key, new ForEachItemVisitor(action)});
    }

    // Shared by every frame of one getArray walk. setBreak ends the loop over the array currently
    // being filtered or visited and is reset there, so an enclosing loop carries on; isStoped
    // makes every frame return.
    public static class IterateControl {
        private boolean isStoped = false;
        private boolean isBreak = false;

        public void setBreak() {
            isBreak = true;
        }
    }

    // Parses date strings with a SimpleDateFormat pattern. For the TimeFormat pattern it first
    // tries a hand-written parser calibrated against SimpleDateFormat, and switches to a plain
    // formatter once calibration or parsing fails.
    public static class DataGetterDate implements ValueGetter<Date> {
        /**
         * Per-pattern cache of getters, read and written only on the main looper, because Create
         * gives other threads fresh instances.
         */
        static HashMap<String, DataGetterDate> map = new HashMap<>();
        /**
         * The one pattern that gets no formatter in the constructor and therefore goes through the
         * fast path in parse.
         */
        static final String TimeFormat = "yyyy-MM-dd'T'HH:mm:ssZ";


        /**
         * On the main thread this returns the cached getter for the pattern, which keeps its
         * calibrated offset between calls. On other threads it builds a fresh getter with a
         * formatter and no pending check, so parse goes straight to SimpleDateFormat and the
         * shared map is left alone.
         */
        public static DataGetterDate Create(String format) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                DataGetterDate get = map.get(format);
                if (get == null) {
                    get = new DataGetterDate(format);
                    map.put(format, get);
                }
                return get;
            } else {
                DataGetterDate get = new DataGetterDate(format);
                // The constructor leaves formatter null only for TimeFormat; filling it here keeps
                // the off-thread getter away from the calibration path.
                if (get.formatter == null) {
                    try {
                        get.formatter = new SimpleDateFormat(format);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                get.needCheckValid = false;
                return get;
            }

        }

        /**
         * True until the fast parser has matched SimpleDateFormat once or given up.
         */
        boolean needCheckValid = true;
        /**
         * Correction in milliseconds passed to getFastDateFromISO as offsetSend; calibration in
         * parse adjusts it.
         */
        int offset = 0;
        String format;
        /**
         * Null selects the fast path in parse; once set, every later parse uses it.
         */
        SimpleDateFormat formatter;

        private DataGetterDate(String format) {
            this.format = format;
            if (!format.equals(TimeFormat)) {
                formatter = new SimpleDateFormat(format);
            }

        }

        /**
         * Fast parser for the fixed layout yyyy-MM-ddTHH:mm:ss with an optional zone suffix at
         * index 19, either +HHMM (length 24) or +HH:MM (length 25). The zone is subtracted and
         * offsetSend added, so the result lands in local time. For offsetSend = 5400000 ms and a
         * "+0300" suffix, shiftHours = -3 + 1 and shiftMinutes = 0 + 30.
         */
        public static Date getFastDateFromISO(String sDate, int offsetSend) {
            int zone = offsetSend;
            int shiftHours = 0;
            int shiftMinutes = 0;
            // Only strings longer than the 19-character base carry a zone. The sign at index 19 is
            // checked after both parts are read, so a '-' zone keeps positive shifts and moves the
            // time forward.
            if (sDate.length() > 19) {

                shiftHours = Integer.parseInt(sDate.substring(20, 22));
                // Length 25 is the +HH:MM form, where the minutes sit after the colon; otherwise
                // they follow the hours directly.
                if (sDate.length() == 25) {
                    shiftMinutes = Integer.parseInt(sDate.substring(23, 25));
                } else {
                    shiftMinutes = Integer.parseInt(sDate.substring(22, 24));
                }
                if (sDate.substring(19, 20).equals("+")) {
                    shiftHours = -shiftHours;
                    shiftMinutes = -shiftMinutes;
                }

            }
            // offsetSend is split into whole hours plus leftover minutes, and any seconds in it
            // are dropped: 5400000 ms gives 1 hour and 90 % 60 = 30 minutes.
            shiftHours = shiftHours + (zone / 1000 / 60 / 60);
            shiftMinutes = shiftMinutes + ((zone / 1000 / 60) % 60);
            // The Date constructor counts years from 1900 and months from 0, reads the fields in
            // the default time zone, and rolls overflow into the neighbouring units, so hours past
            // 23 or negative minutes move the day.
            int year = Integer.parseInt(sDate.substring(0, 4)) - 1900;
            int month = Integer.parseInt(sDate.substring(5, 7)) - 1;
            int date = Integer.parseInt(sDate.substring(8, 10));
            // For "2021-03-04T10:15:00+0200" with offsetSend 0, hours becomes 10 - 2 = 8 and
            // minutes stay 15.
            int hours = Integer.parseInt(sDate.substring(11, 13)) + shiftHours;
            int minutes = Integer.parseInt(sDate.substring(14, 16)) + shiftMinutes;
            int seconds = Integer.parseInt(sDate.substring(17, 19));
            return new Date(year, month, date, hours, minutes, seconds);
        }

        // Calibrates the fast parser's offset against SimpleDateFormat up to two times before falling back to it
        private Date parse(String item) throws ParseException {
            if (formatter == null) {
                try {
                    // Calibration step: the result is compared with a freshly built
                    // SimpleDateFormat, and the difference is added to offset, with the fast parse
                    // retried after each of up to two corrections.
                    if (needCheckValid) {
                        Date result = new SimpleDateFormat(format).parse(item);
                        Date newTime = getFastDateFromISO(item, offset);
                        if (!result.equals(newTime)) {
                            // If the fast result is 3600000 ms earlier than SimpleDateFormat's,
                            // offset grows by 3600000, which getFastDateFromISO adds back as one
                            // extra hour.
                            offset += result.getTime() - newTime.getTime();
                            newTime = getFastDateFromISO(item, offset);
                            if (!result.equals(newTime)) {
                                offset += result.getTime() - newTime.getTime();
                                newTime = getFastDateFromISO(item, offset);
                                if (!result.equals(newTime)) {
                                    // After a third mismatch the fast path is dropped for good:
                                    // formatter is set so later calls use it, and this call logs
                                    // both values and returns SimpleDateFormat's result.
                                    formatter = new SimpleDateFormat(format);
                                    Logger.send("ErrorDate", item + " my:" + newTime.toGMTString() + " need:" + result.toGMTString(), "");
                                    return result;
                                }
                                // Once a match is found, later calls skip the check and trust the
                                // calibrated offset, corrected for the local offset at each date.
                                needCheckValid = false;
                                return newTime;
                            }
                            needCheckValid = false;
                            return newTime;
                        }
                        needCheckValid = false;
                        return newTime;
                    }
                    // Because the Date constructor reads fields as local time, the fast value
                    // equals the instant the string names plus offset minus the default zone's
                    // offset at that moment. Adding that zone offset back and subtracting offset
                    // leaves the named instant for this date.
                    Date fast = getFastDateFromISO(item, offset);
                    return new Date(fast.getTime() + TimeZone.getDefault().getOffset(fast.getTime()) - offset);
                } catch (Exception ex) {
                    formatter = new SimpleDateFormat(format);
                    Logger.send("ErrorDate", ex, "");
                }
            }
            return formatter.parse(item);
        }

        @Override
        synchronized public Date fromInteger(JSONArray j, Integer field) throws ParseException {
            Object result = j.opt(field);
            if (result instanceof String) {
                return parse((String) result);
            }
            return null;
        }

        @Override
        synchronized public Date fromString(JSONObject j, String field) throws ParseException {
            Object result = j.opt(field);
            if (result instanceof String) {
                return parse((String) result);
            }
            return null;
        }
    }

    // Turns an array element or nested object into a DataItemDynamic whose id comes from the
    // itemId key. The id is the integer value, or else the hash of its text, or 0 when itemId is
    // null or absent.
    public static class DataGetterItem implements ValueGetter<DataItemDynamic> {
        /**
         * Cache keyed by itemId concatenated with subtype; Create reuses its entries, while the
         * list walks construct getters directly.
         */
        static HashMap<String, DataGetterItem> map = new HashMap<>();

        public static DataGetterItem Create(String itemId, String subtype) {
            String key = itemId + subtype;
            DataGetterItem result = map.get(key);
            if (result == null) {
                result = new DataGetterItem(itemId, subtype);
                map.put(key, result);
            }
            return result;
        }

        private String itemId;
        private String subtype;

        private DataGetterItem(String itemId, String subtype) {
            this.itemId = itemId;
            this.subtype = subtype;
        }

        @Override
        synchronized public DataItemDynamic fromInteger(JSONArray j, Integer field) {
            // The item wraps the element's own JSONObject, not a new one.
            JSONObject result = j.optJSONObject(field);
            if (result == null) {
                return null;
            }
            DataItemDynamic item = new DataItemDynamic(result);
            if (itemId != null && result.has(itemId)) {
                // When the integer read yields null, the id falls back to the hashCode of the
                // value's text.
                item.id = item.getInteger(null, itemId);
                if (item.id == null)
                    item.id = item.getString("", itemId).hashCode();
            } else {
                item.id = 0;
            }
            item.subtype = subtype;
            return item;
        }

        @Override
        synchronized public DataItemDynamic fromString(JSONObject j, String field) {
            JSONObject result = j.optJSONObject(field);
            if (result == null) {
                return null;
            }
            DataItemDynamic item = new DataItemDynamic(result);
            if (itemId != null && result.has(itemId)) {
                item.id = item.getInteger(null, itemId);
                if (item.id == null)
                    item.id = item.getString("", itemId).hashCode();
            } else {
                item.id = 0;
            }
            item.subtype = subtype;
            return item;
        }
    }


    // Recursive walker behind listing, searching and itterate. path[token] is a key into json, and
    // path[token + 1] says what to do with the value under it: an Integer picks one array element,
    // "{index}" takes every element, an ItemFilter takes the elements it accepts, an ItemVisitor
    // sees every element, and a String steps into a nested object. When that pair ends the path,
    // the value goes through valueGetter into list; otherwise the walk recurses deeper. A lone
    // last key is read from json itself.
    protected <T> void getArray(JSONObject json, ArrayList<T> list, ValueGetter<T> valueGetter,
                                boolean first, int token, DataItemDynamic parent, IterateControl controlItem, Object... path) throws JSONException, ParseException {
        // Stopping ends every pending frame of the walk as soon as it is entered.
        if (controlItem.isStoped) {
            return;
        }
        // With first set, once the list holds anything every further recursion returns here at
        // once, so outer loops add nothing more. A null list also returns here, which is why the
        // callback-only walk passes first as false.
        if (first && (list == null || list.size() > 0)) {
            return;
        }
        int length = path.length;
        Object item = path[token];
        if (item instanceof String) {
            String tKey = (String) item;
            if (length - 1 > token) {
                // need is true when way is the final token, so the current key and way together
                // name the values to collect.
                boolean need = token + 2 == length;
                Object way = path[token + 1];
                if (way instanceof Integer) {
                    JSONArray array = json.getJSONArray(tKey);
                    if (array != null) {
                        if (need) {
                            if (list != null) {
                                list.add(valueGetter.fromInteger(array, (Integer) way));
                            }
                            if (first) {
                                return;
                            }
                        } else {
                            getArray(array.getJSONObject((Integer) way), list, valueGetter, first, token + 2, parent, controlItem, path);
                        }
                    }
                } else if (way.equals("{index}")) {
                    // For the path "items", "{index}", "name", need is false here, so each element
                    // is walked with token 2 and the lone key "name" is read from it by the last
                    // branch.
                    JSONArray array = json.getJSONArray(tKey);
                    if (array != null) {
                        int langs = array.length();
                        for (int i = 0; i < langs; i++) {
                            if (need) {
                                if (list != null) {
                                    list.add(valueGetter.fromInteger(array, i));
                                }
                                if (first) {
                                    return;
                                }
                            } else {
                                getArray(array.getJSONObject(i), list, valueGetter, first, token + 2, parent, controlItem, path);
                            }
                        }
                    }
                } else if (way instanceof ItemFilter) {
                    JSONArray array = json.getJSONArray(tKey);
                    ItemFilter filter = (ItemFilter) way;
                    if (array != null) {
                        int langs = array.length();
                        for (int i = 0; i < langs; i++) {
                            JSONObject jsonItem = array.getJSONObject(i);
                            // The same parent item is re-pointed at each element, so the filter
                            // reads the element through the DataItemDynamic API without a new
                            // object per element; isFake makes its copy methods leave the body
                            // field unset.
                            parent.isFake = true;
                            parent.setBodyJson(jsonItem);
                            // Only accepted elements are collected or descended into, but the
                            // break and stop checks below run for rejected elements too, so a
                            // filter can call setBreak while rejecting.
                            if (filter.isFind(parent, controlItem)) {
                                if (need) {
                                    if (list != null) {
                                        // The value is rebuilt from the array slot by the getter,
                                        // not taken from parent, so with DataGetterItem each
                                        // result is a new item rather than the reused one.
                                        list.add(valueGetter.fromInteger(array, i));
                                    }
                                    if (first) {
                                        return;
                                    }
                                } else {
                                    getArray(jsonItem, list, valueGetter, first, token + 2, parent, controlItem, path);
                                }
                            }
                            // A break ends only this array's loop and is cleared, so an enclosing
                            // filtered loop goes on with its next element.
                            if (controlItem.isBreak) {
                                controlItem.isBreak = false;
                                return;
                            }
                            if (controlItem.isStoped) {
                                return;
                            }
                        }
                    }
                } else if (way instanceof ItemVisitor) {
                    JSONArray array = json.getJSONArray(tKey);
                    ItemVisitor filter = (ItemVisitor) way;
                    if (array != null) {
                        int langs = array.length();
                        for (int i = 0; i < langs; i++) {
                            JSONObject jsonItem = array.getJSONObject(i);
                            parent.isFake = true;
                            parent.setBodyJson(jsonItem);
                            // The visitor's side effects are all that matter here; collection and
                            // descent follow for every element regardless.
                            filter.isFind(parent);
                            if (need) {
                                if (list != null) {
                                    list.add(valueGetter.fromInteger(array, i));
                                }
                                if (first) {
                                    return;
                                }
                            } else {
                                getArray(jsonItem, list, valueGetter, first, token + 2, parent, controlItem, path);
                            }
                            if (controlItem.isBreak) {
                                controlItem.isBreak = false;
                                return;
                            }
                            if (controlItem.isStoped) {
                                return;
                            }
                        }
                    }
                } else if (way instanceof String) {
                    // A String way means the key holds an object; the walk continues with token +
                    // 1 so that way itself becomes the next key looked up inside it.
                    JSONObject array = json.getJSONObject(tKey);
                    if (array != null) {
                        if (need) {
                            if (list != null) {
                                list.add(valueGetter.fromString(array, (String) way));
                            }
                            if (first) {
                                return;
                            }
                        } else {
                            try {
                                getArray(array, list, valueGetter, first, token + 1, parent, controlItem, path);
                            } catch (Throwable e) {
                                throw e;
                            }
                        }
                    }
                }
            } else {
                // A value that isNull reports as null adds nothing, so the list gets no entry for
                // it.
                if (json.isNull(tKey)) {
                    return;
                }
                if (list != null) {
                    list.add(valueGetter.fromString(json, tKey));
                }
            }
        }
    }

    // Builds one item per element of the array under keyArray, each wrapping its element's
    // JSONObject. The id is the integer under idItem, or the hash of its text when getInt throws;
    // if that fails too, the exception ends the loop and the items built so far are returned.
    public ArrayList<DataItemDynamic> createList(String idItem, String keyArray, String subtypeItem) {
        checkJSONCommit();
        ArrayList<DataItemDynamic> itemDynamics = new ArrayList<>();
        try {
            JSONArray items = bodyJson.getJSONArray(keyArray);
            int c = items.length();
            for (int i = 0; i < c; i++) {
                JSONObject item = items.getJSONObject(i);
                DataItemDynamic itemDynamic = new DataItemDynamic(item);
                try {
                    itemDynamic.id = item.getInt(idItem);
                } catch (Exception ignored) {
                    itemDynamic.id = item.getString(idItem).hashCode();
                }
                itemDynamic.subtype = subtypeItem;
                itemDynamics.add(itemDynamic);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return itemDynamics;
    }

    // Same walk as createList, but each item is keyed by the text under idItem, so a later element
    // with the same text replaces the earlier one.
    public HashMap<String, DataItemDynamic> createMapKeyString(String idItem, String keyArray, String subtypeItem) {
        checkJSONCommit();
        HashMap<String, DataItemDynamic> itemDynamics = new HashMap<>();
        try {
            JSONArray items = bodyJson.getJSONArray(keyArray);
            int c = items.length();
            for (int i = 0; i < c; i++) {
                JSONObject item = items.getJSONObject(i);
                DataItemDynamic itemDynamic = new DataItemDynamic(item);
                try {
                    itemDynamic.id = item.getInt(idItem);
                } catch (Exception ignored) {
                    itemDynamic.id = item.getString(idItem).hashCode();
                }
                itemDynamic.subtype = subtypeItem;
                itemDynamics.put(item.getString(idItem), itemDynamic);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return itemDynamics;
    }

    // Keyed by the computed id, so two elements whose integers or text hashes coincide keep only
    // the later one.
    public HashMap<Integer, DataItemDynamic> createMap(String idItem, String keyArray, String subtypeItem) {
        checkJSONCommit();
        HashMap<Integer, DataItemDynamic> itemDynamics = new HashMap<>();
        try {
            JSONArray items = bodyJson.getJSONArray(keyArray);
            int c = items.length();
            for (int i = 0; i < c; i++) {
                JSONObject item = items.getJSONObject(i);
                DataItemDynamic itemDynamic = new DataItemDynamic(item);
                try {
                    itemDynamic.id = item.getInt(idItem);
                } catch (Exception ignored) {
                    itemDynamic.id = item.getString(idItem).hashCode();
                }
                itemDynamic.subtype = subtypeItem;
                itemDynamics.put(itemDynamic.id, itemDynamic);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return itemDynamics;
    }

    // Runs one walk from the root with a fresh IterateControl and a fresh shared parent item, and
    // returns whatever was collected before any exception, which is dropped unreported.
    private <T> ArrayList<T> getArray(JSONObject json, ValueGetter<T> valueGetter, boolean first, Object... path) {
        ArrayList<T> list = new ArrayList<>();
        try {
            IterateControl controlItem = new IterateControl();
            getArray(json, list, valueGetter, first, 0, new DataItemDynamic(), controlItem, path);
        } catch (Exception ignored) {
        }
        return list;
    }

    // Walks path from the body, holding either the current object or the current array. Each step
    // looks at the next element: if it is an Integer the value under the current key or index is
    // opened as an array, otherwise as an object. The last element goes to valueGetter. Any
    // exception, an empty path, or a null result yields nill.
    private <T> T getData(ValueGetter<T> valueGetter, T nill, Object... path) {
        T result = null;
        try {
            checkJSONCommit();
            int length = path.length;
            JSONObject json = bodyJson;
            JSONArray array = null;
            for (int i = 0; i < length; i++) {
                Object item = path[i];
                if (length - 1 == i) {
                    if (item instanceof String) {
                        result = valueGetter.fromString(json, (String) item);
                    } else if (item instanceof Integer) {
                        result = valueGetter.fromInteger(array, (Integer) item);
                    }
                } else {
                    if (item instanceof String) {
                        // For "list", 2, "name": "list" is opened as an array because 2 follows,
                        // element 2 as an object because "name" follows, and "name" is read with
                        // fromString.
                        if (path[i + 1] instanceof Integer) {
                            array = json.getJSONArray((String) item);
                            json = null;
                        } else {
                            json = json.getJSONObject((String) item);
                            array = null;
                        }
                    } else if (item instanceof Integer) {
                        if (path[i + 1] instanceof Integer) {
                            array = array.getJSONArray((Integer) item);
                            json = null;
                        } else {
                            json = array.getJSONObject((Integer) item);
                            array = null;
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // Null stands for absent here, so a getter can never hand a real null to a caller that
        // passed a non-null default.
        if (result == null) {
            return nill;
        }
        return result;
    }

    // Callback-only walk: the null list skips collection, and exceptions such as a missing key are
    // swallowed.
    private <T> void itterate(JSONObject json, ValueGetter<T> valueGetter, boolean first, Object... path) {
        try {
            IterateControl controlItem = new IterateControl();
            getArray(json, null, valueGetter, first, 0, new DataItemDynamic(), controlItem, path);
        } catch (Exception ignored) {
        }
    }

    public Integer getInteger(Integer nil, Object... path) {
        return getData(GetterInteger, nil, path);
    }

    public Long getLong(Long nil, Object... path) {
        return getData(GetterLong, nil, path);
    }

    public Boolean getBoolean(Boolean nil, Object... path) {
        return getData(GetterBoolean, nil, path);
    }

    public Double getDouble(Double nill, Object... path) {
        return getData(GetterDouble, nill, path);
    }

    public String getString(String nill, Object... path) {
        return getData(GetterString, nill, path);
    }

    public JSONArray getJSONArray(JSONArray nill, Object... path) {
        return getData(GetterJSONArray, nill, path);
    }

    // Top-level only: returns the array under a single key, or null when the key is absent or
    // reading it fails.
    public JSONArray getArray(String path) {
        try {
            checkJSONCommit();
            if (bodyJson.has(path)) {
                return bodyJson.getJSONArray(path);
            }
        } catch (Exception ignored) {
        }
        return null;
    }


    public Integer getLength(Integer nill, Object... path) {
        return getData(GetterLength, nill, path);
    }

    public JSONObject getJSONObject(JSONObject nill, Object... path) {
        return getData(GetterJSONObject, nill, path);
    }

    // first stops collection after the first item; the getter is built fresh rather than taken
    // from the Create cache.
    public ArrayList<DataItemDynamic> getItemsArray(String idItem, String subtypeItem, boolean first, Object... path) {
        checkJSONCommit();
        return getArray(bodyJson, new DataGetterItem(idItem, subtypeItem), first, path);
    }

    // No default can be given, so a missing or unparseable date comes back as null.
    public Date getDate(String format, Object... path) {
        return getData(DataGetterDate.Create(format), null, path);
    }

    public DataResultDynamic getDynamic(DataResultDynamic nill, Object... path) {
        return getData(GetterDynamic, nill, path);
    }

    // Reads the one object at the path as an item with its id taken from idItem; the getter comes
    // from the shared Create cache.
    public DataItemDynamic getItem(String idItem, String subtypeItem, Object... path) {
        return getData(DataGetterItem.Create(idItem, subtypeItem), null, path);
    }

    public void setInteger(Integer value, Object... path) {
        setData(GetterInteger, value, path);
    }

    public void setLong(Long value, Object... path) {
        setData(GetterLong, value, path);
    }

    public void setBoolean(Boolean value, Object... path) {
        setData(GetterBoolean, value, path);
    }

    public void setDouble(Double value, Object... path) {
        setData(GetterDouble, value, path);
    }

    public void setString(String value, Object... path) {
        setData(GetterString, value, path);
    }

    public void setJSONArray(JSONArray value, Object... path) {
        setData(GetterJSONArray, value, path);
    }

    public void setJSONObject(JSONObject value, Object... path) {
        setData(GetterJSONObject, value, path);
    }

    public void setDynamic(DataResultDynamic value, Object... path) {
        setData(GetterDynamic, value, path);
    }

    // A null date goes through setString's null handling, which removes a keyed entry; a bad
    // pattern throws from SimpleDateFormat and the write is skipped.
    public void setDate(Date value, String format, Object... path) {
        try {
            if (value == null)
                setString(null, path);
            else
                setString(new SimpleDateFormat(format).format(value), path);
        } catch (Exception ignored) {
        }
    }

    // Puts each wrapper's body object into a new array and stores it at the path, so the stored
    // array refers to the same objects as the wrappers.
    public void setDynamicArray(List<DataResultDynamic> value, Object... path) {
        JSONArray json = new JSONArray();
        for (DataResultDynamic dynamic : value) {
            json.put(dynamic.getBodyJson());
        }
        setJSONArray(json, path);
    }

    @SuppressWarnings("UnusedReturnValue")
    public Boolean remove(Object... path) {
        // false is the default, so a failed walk also reports false; no change listener fires on
        // removal.
        return getData(GetterRemove, false, path);
    }

    // Walks the path like getData, then writes at the last element: a String key is removed for a
    // null value and put otherwise, and an Integer index is written with put. A DataResultDynamic
    // value stores its own body object, so both wrappers share it. The listener fires only after a
    // write, and a failed step ends silently with nothing changed; objects and arrays along the
    // path must already exist, because the walk only opens them.
    private <T> void setData(ValueGetter<T> valueGetter, T value, Object... path) {
        try {
            checkJSONCommit();
            int length = path.length;
            JSONObject json = bodyJson;
            JSONArray array = null;
            for (int i = 0; i < length; i++) {
                Object item = path[i];
                if (length - 1 == i) {
                    if (item instanceof String) {
                        if (value == null) {
                            json.remove((String) item);
                        } else if (value instanceof DataResultDynamic) {
                            ((DataResultDynamic) value).checkJSONCommit();
                            json.put((String) item, ((DataResultDynamic) value).bodyJson);
                        } else {
                            json.put((String) item, value);
                        }
                        if (onChangeListener != null) {
                            onChangeListener.invoke();
                        }
                        return;
                    } else if (item instanceof Integer) {
                        if (value instanceof DataResultDynamic) {
                            ((DataResultDynamic) value).checkJSONCommit();
                            array.put((Integer) item, ((DataResultDynamic) value).bodyJson);
                        } else {
                            array.put((Integer) item, value);
                        }
                        if (onChangeListener != null) {
                            onChangeListener.invoke();
                        }
                        return;
                    }
                } else {
                    if (item instanceof String) {
                        if (path[i + 1] instanceof Integer) {
                            array = json.getJSONArray((String) item);
                            json = null;
                        } else {
                            json = json.getJSONObject((String) item);
                            array = null;
                        }
                    } else if (item instanceof Integer) {
                        if (path[i + 1] instanceof Integer) {
                            array = array.getJSONArray((Integer) item);
                            json = null;
                        } else {
                            json = array.getJSONObject((Integer) item);
                            array = null;
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    // Appends value to the array named by the last path element, starting from ojson rather than
    // this body; with an Integer last element it appends to the nested array at that index. The
    // listener fires after the append, and any failure ends silently.
    private <T> void addData(final JSONObject ojson, ValueGetter<T> valueGetter, T value, Object... path) {
        try {
            checkJSONCommit();
            int length = path.length;
            JSONObject json = ojson;
            JSONArray array = null;
            for (int i = 0; i < length; i++) {
                Object item = path[i];
                if (length - 1 == i) {
                    if (item instanceof String) {
                        array = json.getJSONArray((String) item);
                        array.put(value);
                        if (onChangeListener != null) {
                            onChangeListener.invoke();
                        }

                        return;
                    } else if (item instanceof Integer) {
                        array.getJSONArray((Integer) item).put(value);
                        if (onChangeListener != null) {
                            onChangeListener.invoke();
                        }
                        return;

                    }
                } else {
                    if (item instanceof String) {
                        if (path[i + 1] instanceof Integer) {
                            array = json.getJSONArray((String) item);
                            json = null;
                        } else {
                            json = json.getJSONObject((String) item);
                            array = null;
                        }
                    } else if (item instanceof Integer) {
                        if (path[i + 1] instanceof Integer) {
                            array = array.getJSONArray((Integer) item);
                            json = null;
                        } else {
                            json = array.getJSONObject((Integer) item);
                            array = null;
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    // Row item for list display: a DataResultDynamic body plus an id, a subtype and transient
    // layout flags. Its list identity combines subtype with id, and its hashCode also reflects the
    // body content and the checked state.
    public static class DataItemDynamic extends DataResultDynamic implements IListRequest.IdentifiedItem, ListVisualizer.Subtyped, IListRequest.HeaderAware, IListRequest.IDataOffsetAdvanced, IListRequest.ColumnCounted {
        /**
         * Null until set; getId then falls back to the body's "id" text.
         */
        public Integer id;
        public String subtype;

        /**
         * Marks the reused item that getArray hands to filters and visitors; the copy methods then
         * leave the body field unset.
         */
        public transient boolean isFake = false;
        /**
         * Three states that shift getModifyId: null adds nothing, true subtracts 1000, false
         * subtracts 500.
         */
        public transient Boolean isChecked = null;
        private transient boolean isHeader = false;
        private transient int itemOffset = 0;
        /**
         * Null means getItemBetweenOffset reports itemOffset instead.
         */
        private transient Integer itemBetweenOffset = null;
        private transient int itemColumnCount = 1;

        public void setIsHeader(boolean isHeader) {
            this.isHeader = isHeader;
        }

        public void setItemOffset(int offset) {
            itemOffset = offset;
        }

        public void setItemBetweenOffset(int value) {
            itemBetweenOffset = value;
        }

        public void setColumnCount(int counter) {
            itemColumnCount = counter;
        }

        @Override
        public int getItemBetweenOffset() {
            return itemBetweenOffset != null ? itemBetweenOffset : itemOffset;
        }

        @Override
        public int getItemOffset() {
            return itemOffset;
        }

        @Override
        public boolean isHeader() {
            return isHeader;
        }


        /**
         * super.hashCode() is the body JSON's hash, so changes to content or to isChecked change
         * this value; a body hash of 42 with isChecked false gives 42 - 500 = -458.
         */
        @Override
        public int getModifyId() {
            int change = 0;
            if (isChecked != null)
                if (isChecked)
                    change = -1_000;
                else
                    change = -500;
            return super.hashCode() + change;
        }

        @Override
        public int hashCode() {
            // Sum of the subtype-and-id hash and the content-and-check value; the base equals
            // compares these hashes.
            return getId() + getModifyId();
        }

        public DataItemDynamic() {

        }

        public DataItemDynamic(String item) {
            super(item);
        }

        public DataItemDynamic(JSONObject j) {
            super(j);
        }


        /**
         * Builds an item with only id and subtype; its body is created empty on first access.
         */
        public static DataItemDynamic Create(Integer id, String subtype) {
            DataItemDynamic item = new DataItemDynamic();
            item.id = id;
            item.subtype = subtype;
            return item;
        }

        /**
         * Shallow copy: the new item wraps the same body JSONObject, so edits through either one
         * show in both.
         */
        public DataItemDynamic copy() {
            DataItemDynamic result = new DataItemDynamic(getBodyJson());
            result.id = id;
            result.subtype = subtype;
            if (!isFake) {
                result.body = body;
            }
            return result;
        }

        /**
         * Copies through text, so the body is an independent JSONObject, and transient flags such
         * as isChecked start at their defaults.
         */
        public DataItemDynamic deepCopyItem() {
            DataItemDynamic result = new DataItemDynamic(this.toString());
            result.id = id;
            result.subtype = subtype;
            return result;
        }

        public DataItemDynamic copy(String subtype) {
            DataItemDynamic result = new DataItemDynamic(getBodyJson());
            result.id = id;
            result.subtype = subtype;
            if (!isFake) {
                result.body = body;
            }
            return result;
        }


        /**
         * Hashes subtype together with id, or with the body's "id" text when id is null, so the
         * same id under two subtypes is hashed from different inputs.
         */
        @Override
        public int getId() {
            return ArgumentHasher.Get(new Object[]{subtype, id != null ? id : getString(null, "id")});
        }

        @Override
        public String getSubtype() {
            return subtype;
        }

        public int getColumnCount() {
            return itemColumnCount;
        }
    }

    // Returns the first item the path yields, with ids read from the "id" key.
    public DataItemDynamic searchItem(Object... offsets) {
        return searchItemWithId("id", offsets);
    }

    /**
     * Forms of searchItem that end with the filter, so Kotlin can pass it as a trailing lambda.
     */
    public DataItemDynamic searchItem(Object key, ItemFilter filter) {
        return searchItem(new Object[]{key, filter});
    }

    public DataItemDynamic searchItem(Object key1, Object key2, ItemFilter filter) {
        return searchItem(new Object[]{key1, key2, filter});
    }

    public DataItemDynamic searchItem(Object key1, Object key2, Object key3, Object key4, ItemFilter filter) {
        return searchItem(new Object[]{key1, key2, key3, key4, filter});
    }

    // Collects with first set, so only one match is kept; returns null when the path yields
    // nothing or fails.
    public DataItemDynamic searchItemWithId(String idName, Object... offsets) {
        checkJSONCommit();
        ArrayList<DataItemDynamic> items = getArray(bodyJson, new DataGetterItem(idName, null), true, offsets);
        if (items.size() > 0) {
            return items.get(0);
        }
        return null;
    }

    // Appends the Kotlin predicate as a final ItemFilter, so offsets must end at the key of the
    // array to filter; the first accepted element comes back with its id read from idName.
    public DataItemDynamic searchItemWithIdV2(String idName, Function1<DataItemDynamic, Boolean> filter, Object... offsets) {
        checkJSONCommit();
        Object[] fullPath = Arrays.copyOf(offsets, offsets.length + 1);
        fullPath[fullPath.length - 1] = new ItemFilter() {
            @Override
            public boolean isFind(DataItemDynamic valueItem, IterateControl controlItem) {
                return filter.invoke(valueItem);
            }
        };
        ArrayList<DataItemDynamic> items = getArray(
                bodyJson,
                new DataGetterItem(idName, null),
                true,
                fullPath
        );
        if (items.size() > 0) {
            return items.get(0);
        }
        return null;
    }

    @Override
    public void afterRestore() throws Exception {
        // Rejects a restored instance that carries no saved text, since checkJSONCommit would
        // otherwise start quietly from an empty object.
        if (bodyString == null) {
            throw new Exception("No bodyString");
        }
    }

    @Override
    public void beforeSave() {
        // Must run before serialization because bodyJson is transient; the text written here is
        // what checkJSONCommit parses after restore.
        checkJSONCommit();
        bodyString = bodyJson.toString();
    }

    /**
     * @param descending направление сортировки
     * @param path       путь до даты
     */
    public static class DateItemComparator implements Comparator<DataItemDynamic> {
        Object[] path;
        boolean descending;
        String format;

        public DateItemComparator(boolean descending, String format, Object... path) {
            this.descending = descending;
            this.path = path;
            this.format = format;
        }

        @Override
        public int compare(DataItemDynamic o1, DataItemDynamic o2) {
            // Each comparison parses both dates again through getDate.
            Date d1 = o1.getDate(format, path);
            Date d2 = o2.getDate(format, path);
            // Items without a date come first when ascending and last when descending, and two
            // missing dates compare equal: ascending with d1 null and d2 set gives 1 * (0 - 1) =
            // -1.
            if (d1 == null || d2 == null) {
                return (descending ? -1 : 1) * ((d1 == null ? 0 : 1) - (d2 == null ? 0 : 1));
            }
            return (descending ? -1 : 1) * d1.compareTo(d2);
        }
    }

    /**
     * @param path       выборка массива - аналогично get
     */
    public void sort(Comparator<DataItemDynamic> comparator, Object... path) {
        checkJSONCommit();
        // The path is extended with "{index}" so the walk collects every element of the array at
        // the path as an item, with ids from "id" and an empty subtype.
        Object[] itemPath = new Object[path.length + 1];
        System.arraycopy(path, 0, itemPath, 0, path.length);
        itemPath[path.length] = "{index}";
        ArrayList<DataItemDynamic> sortedItems = getItemsArray("id", "", false, itemPath);
        Collections.sort(sortedItems, comparator);
        // A new array of the same element objects replaces the old one through setJSONArray, which
        // also fires the change listener.
        JSONArray sortedArray = new JSONArray();
        for (DataItemDynamic item : sortedItems) {
            sortedArray.put(item.getBodyJson());
        }
        setJSONArray(sortedArray, path);
    }

    @Override
    public int hashCode() {
        checkJSONCommit();
        return bodyJson.hashCode();
    }

    public JSONObject getBodyJson() {
        checkJSONCommit();
        return bodyJson;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Two instances of the same class count as equal when their hashCodes match; for
        // DataItemDynamic that hash includes id, subtype and checked state.
        if (o == null || getClass() != o.getClass()) return false;
        DataResultDynamic that = (DataResultDynamic) o;
        return hashCode() == that.hashCode();
    }

    public void checkJSONCommit() {
        // When there is no parsed body, bodyString is parsed, and missing text is treated as "{}";
        // createJsonBody turns unparseable text into an empty object, so the body is set once this
        // returns.
        if (bodyJson == null) {
            if (bodyString == null) {
                bodyString = "{}";
            }
            createJsonBody();
        }
    }

    public void initAsNew(String item) {
        try {
            // Bad JSON leaves an empty object; bodyString is cleared so that, should the body
            // later be null, checkJSONCommit starts from "{}" rather than the old text.
            bodyJson = new JSONObject(item);
        } catch (JSONException e) {
            bodyJson = new JSONObject();
        }
        bodyString = null;
    }

    public void initAsNew(JSONObject item) {
        bodyJson = item;
        bodyString = null;
    }

    public void initAsNew() {
        bodyJson = new JSONObject();
        bodyString = null;
    }

    public void clear() {
        // Unlike initAsNew, this leaves bodyString as it was; while the body is non-null that text
        // is not read, and beforeSave overwrites it.
        bodyJson = new JSONObject();
    }

    private void createJsonBody() {
        try {
            bodyJson = new JSONObject(bodyString);
        } catch (JSONException ed) {
            ed.printStackTrace();
            bodyJson = new JSONObject();
        }
    }

    @Override
    public String toString() {
        checkJSONCommit();
        return bodyJson.toString();
    }

    // Returns a DataItemDynamic sharing this body object even when called on a plain
    // DataResultDynamic, with id and subtype left null; DataItemDynamic overrides this with a
    // version that keeps them.
    public DataResultDynamic copy() {
        DataItemDynamic result = new DataItemDynamic();
        checkJSONCommit();
        ((DataResultDynamic) result).bodyJson = bodyJson;
        result.body = body;
        return result;
    }

    // Round-trips through text, so the copy owns a separate JSONObject, is a plain
    // DataResultDynamic, and has no listener.
    public DataResultDynamic deepCopy() {
        DataResultDynamic result = new DataResultDynamic(this.toString());
        return result;
    }

    // Shares this body object like copy, but lets the caller choose id and subtype.
    public DataItemDynamic copyItem(Integer id, String subtype) {
        DataItemDynamic result = new DataItemDynamic(getBodyJson());
        result.id = id;
        result.subtype = subtype;
        result.body = body;
        return result;
    }
}
