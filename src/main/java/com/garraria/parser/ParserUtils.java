/*
 * ParseText parses the text into a JSONObject or JSONArray and hands it to fill, which walks the
 * annotated fields of the object's class and reads each one's key. convert maps each raw value
 * onto the field's generic type, recursing into lists, maps and nested data objects. A failed
 * conversion returns the private Invalid marker rather than null, so null can still be a real
 * value. The field lists are cached by class and shared by all calls. When fill rejects an object
 * partway through, fields it already set keep their new values.
 */
package com.garraria.parser;

import com.garraria.jsonobj.JSONArray;
import com.garraria.jsonobj.JSONObject;
import com.garraria.jsonobj.JsonConvert;
import com.garraria.updater.DataResultDynamic;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Fills plain data objects from JSON text, field by field, by the Data annotation on each field.
 */
public class ParserUtils {

    /**
     * Marks a field that is read from JSON.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface Data {
        /**
         * JSON key; the field name when empty.
         */
        String name() default "";

        /**
         * Date pattern for SimpleDateFormat; ISO 8601 with zone when empty.
         */
        String format() default "";

        /**
         * The object is rejected when this value is missing, null or of another type.
         */
        boolean notnull() default false;
    }

    /**
     * With an empty format, convert first parses with this pattern and then retries with the XXX
     * zone pattern.
     */
    static final String DefaultDateFormat = "yyyy-MM-dd'T'HH:mm:ssZ";

    /**
     * Marks a value that could not be converted to the field type.
     */
    private static final Object Invalid = new Object();

    /**
     * If two threads build the list for one class at once, both hold the same fields and the later
     * put simply replaces the earlier.
     */
    private static final Map<Class<?>, List<Field>> dataFields = new ConcurrentHashMap<>();

    /**
     * Annotated instance fields of the class and its superclasses, the class's own first.
     */
    private static List<Field> getDataFields(Class<?> cls) {
        List<Field> result = dataFields.get(cls);
        if (result == null) {
            result = new ArrayList<>();
            for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    // Static fields and fields without Data are skipped. A name declared in both a
                    // class and its superclass gives two entries, each read by its own key.
                    if (Modifier.isStatic(field.getModifiers()) || field.getAnnotation(Data.class) == null) {
                        continue;
                    }
                    // This lets field.set in fill write private fields.
                    field.setAccessible(true);
                    result.add(field);
                }
            }
            // The list is stored only once it is complete, so readers never see it half built.
            dataFields.put(cls, result);
        }
        return result;
    }

    private static String keyOf(Field field) {
        String name = field.getAnnotation(Data.class).name();
        return name.isEmpty() ? field.getName() : name;
    }

    public static class JSONParser {

        /**
         * Fills obj from the text and tells whether it succeeded. Keys missing from the text keep
         * the field's current value. A text that is an array fills the first list field.
         */
        public static boolean ParseText(Object obj, String text) {
            // Null input gives false and leaves obj untouched.
            if (obj == null || text == null) {
                return false;
            }
            try {
                String trimmed = text.trim();
                // Only the first character after trimming decides whether the text is read as an
                // array.
                if (trimmed.startsWith("[")) {
                    return fillFromArray(obj, new JSONArray(trimmed));
                }
                return fill(obj, new JSONObject(trimmed));
            } catch (Exception ex) {
                // Any parse, reflection or constructor exception ends as false.
                return false;
            }
        }

        /**
         * The array is wrapped under the key of the first Collection field, in getDataFields
         * order, and filled normally. For example, a List<Item> field named items gets
         * {"items":[...]}. A class with no Collection field gives false.
         */
        static boolean fillFromArray(Object obj, JSONArray array) throws Exception {
            for (Field field : getDataFields(obj.getClass())) {
                if (Collection.class.isAssignableFrom(field.getType())) {
                    return fill(obj, new JSONObject().put(keyOf(field), array));
                }
            }
            return false;
        }

        static boolean fill(Object obj, JSONObject json) throws Exception {
            // initAsNew sees the whole object before any field is set.
            if (obj instanceof DataResultDynamic) {
                ((DataResultDynamic) obj).initAsNew(json);
            }
            for (Field field : getDataFields(obj.getClass())) {
                Data data = field.getAnnotation(Data.class);
                Object raw = json.opt(keyOf(field));
                // A missing or null key keeps the field's current value, unless notnull rejects
                // the whole object.
                if (raw == null || raw == JSONObject.NULL) {
                    if (data.notnull()) {
                        return false;
                    }
                    continue;
                }
                Object value = convert(raw, field.getGenericType(), data.format());
                if (value == Invalid) {
                    if (data.notnull()) {
                        return false;
                    }
                    continue;
                }
                field.set(obj, value);
            }
            return true;
        }

        /**
         * List<String> gives List and "? extends Number" gives Number. A type variable or generic
         * array gives Object, so the raw value is passed through.
         */
        private static Class<?> rawClass(Type type) {
            if (type instanceof Class) {
                return (Class<?>) type;
            }
            if (type instanceof ParameterizedType) {
                return rawClass(((ParameterizedType) type).getRawType());
            }
            if (type instanceof WildcardType) {
                Type[] upper = ((WildcardType) type).getUpperBounds();
                return upper.length > 0 ? rawClass(upper[0]) : Object.class;
            }
            return Object.class;
        }

        /**
         * A raw type, or one with too few arguments, gives Object.class, and convert then returns
         * elements unchanged.
         */
        private static Type typeArgument(Type type, int index) {
            if (type instanceof ParameterizedType) {
                Type[] arguments = ((ParameterizedType) type).getActualTypeArguments();
                if (arguments.length > index) {
                    return arguments[index];
                }
            }
            return Object.class;
        }

        /**
         * A null from JsonConvert becomes Invalid, so fill treats it as a failed conversion.
         */
        private static Object orInvalid(Object value) {
            return value == null ? Invalid : value;
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        static Object convert(Object raw, Type type, String format) throws Exception {
            Class<?> cls = rawClass(type);
            if (cls == String.class || cls == CharSequence.class) {
                // A nested object or array becomes its JSON text.
                if (raw instanceof JSONObject || raw instanceof JSONArray) {
                    return raw.toString();
                }
                return orInvalid(JsonConvert.toString(raw));
            }
            if (cls == Integer.class || cls == int.class) {
                return orInvalid(JsonConvert.toInteger(raw));
            }
            if (cls == Long.class || cls == long.class) {
                return orInvalid(JsonConvert.toLong(raw));
            }
            if (cls == Double.class || cls == double.class) {
                return orInvalid(JsonConvert.toDouble(raw));
            }
            if (cls == Float.class || cls == float.class) {
                Double d = JsonConvert.toDouble(raw);
                // The float is narrowed from the double, so "0.1" gives 0.1f.
                return d == null ? Invalid : (Object) d.floatValue();
            }
            if (cls == Boolean.class || cls == boolean.class) {
                return orInvalid(JsonConvert.toBoolean(raw));
            }
            if (cls == Date.class) {
                if (raw instanceof Number) {
                    // A number is taken as epoch milliseconds.
                    return new Date(((Number) raw).longValue());
                }
                if (!(raw instanceof String)) {
                    return Invalid;
                }
                try {
                    // A new SimpleDateFormat is built on each call because the class holds parse
                    // state.
                    return new SimpleDateFormat(format.isEmpty() ? DefaultDateFormat : format).parse((String) raw);
                } catch (java.text.ParseException ex) {
                    // Only the default pattern gets the retry; a failed custom format is Invalid
                    // at once.
                    if (format.isEmpty()) {
                        try {
                            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").parse((String) raw);
                        } catch (java.text.ParseException isoEx) {
                            return Invalid;
                        }
                    }
                    return Invalid;
                }
            }
            if (cls.isEnum()) {
                if (!(raw instanceof String)) {
                    return Invalid;
                }
                for (Object constant : cls.getEnumConstants()) {
                    // Enum names match in any case, so "red" gives RED.
                    if (((Enum) constant).name().equalsIgnoreCase((String) raw)) {
                        return constant;
                    }
                }
                return Invalid;
            }
            // A field typed JSONObject or JSONArray receives the parsed value itself.
            if (cls.isInstance(raw) && (raw instanceof JSONObject || raw instanceof JSONArray)) {
                return raw;
            }
            if (Collection.class.isAssignableFrom(cls)) {
                if (!(raw instanceof JSONArray)) {
                    return Invalid;
                }
                JSONArray array = (JSONArray) raw;
                // Interfaces and abstract types such as List get an ArrayList. A concrete class
                // needs a no-argument constructor, or the exception makes ParseText return false.
                Collection result = cls.isInterface() || Modifier.isAbstract(cls.getModifiers())
                        ? new ArrayList() : (Collection) newInstance(cls);
                Type itemType = typeArgument(type, 0);
                for (int i = 0; i < array.length(); i++) {
                    Object item = array.opt(i);
                    // Null elements are dropped, so [1,null,"x",2] into List<Integer> gives [1,2].
                    if (item == null || item == JSONObject.NULL) {
                        continue;
                    }
                    // An element that does not convert is left out.
                    Object value = convert(item, itemType, format);
                    if (value != Invalid) {
                        result.add(value);
                    }
                }
                return result;
            }
            if (Map.class.isAssignableFrom(cls)) {
                if (!(raw instanceof JSONObject)) {
                    return Invalid;
                }
                JSONObject object = (JSONObject) raw;
                Map result = cls.isInterface() || Modifier.isAbstract(cls.getModifiers())
                        ? new HashMap() : (Map) newInstance(cls);
                Type valueType = typeArgument(type, 1);
                for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    Object item = object.opt(key);
                    // Unlike lists, a null map value is kept as a null entry; only failed
                    // conversions are left out.
                    Object value = item == JSONObject.NULL ? null : convert(item, valueType, format);
                    if (value != Invalid) {
                        result.put(key, value);
                    }
                }
                return result;
            }
            // Object and Serializable fields receive the raw value, whatever its JSON type.
            if (cls == Object.class || cls == java.io.Serializable.class) {
                return raw;
            }
            // Any other class is treated as a nested data object: it is built and filled, and
            // becomes Invalid if a notnull field of it fails.
            if (raw instanceof JSONObject) {
                Object result = newInstance(cls);
                return fill(result, (JSONObject) raw) ? result : Invalid;
            }
            return Invalid;
        }

        private static Object newInstance(Class<?> cls) throws Exception {
            // getDeclaredConstructor with no arguments also finds private constructors, which
            // setAccessible then allows to be called.
            Constructor<?> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        }
    }
}
