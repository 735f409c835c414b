/*
 * Builds a JSONObject through chained calls that keep a stack of open containers rooted at one
 * JSONObject. object, array and the no-argument add attach a new container to the top one and push
 * it, and back pops it; set, add(Object) and addAll write into the top. The top must be an object
 * for set, object and array, and an array for add and addAll, or the cast throws.
 */
package com.garraria.updater;

import com.garraria.jsonobj.JSONArray;
import com.garraria.jsonobj.JSONException;
import com.garraria.jsonobj.JSONObject;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class JsonBuilder {
    ArrayList<Object> stack = new ArrayList<>();

    private JsonBuilder() {
        JSONObject obj = new JSONObject();
        stack.add(obj);
    }

    public static JsonBuilder create() {
        return new JsonBuilder();
    }

    private JSONArray lastArray() {
        return (JSONArray) stack.get(stack.size() - 1);
    }

    private JSONObject lastObject() {
        return (JSONObject) stack.get(stack.size() - 1);
    }

    public JsonBuilder add(final Object d) {
        lastArray().put(d);
        return this;
    }

    public JsonBuilder addAll(final ArrayList list) {
        for (Object item : list) {
            lastArray().put(item);
        }
        return this;
    }


    public JsonBuilder array(String name) {
        JSONArray item = new JSONArray();
        try {
            lastObject().put(name, item);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Pushed even when put failed, so the matching back call still pops the right container.
        stack.add(item);
        return this;
    }


    public JsonBuilder back() {
        stack.remove(stack.size() - 1);
        return this;
    }

    public JsonBuilder obj(String name) {
        return object(name);
    }

    public JsonBuilder object(String name) {
        JSONObject item = new JSONObject();
        try {
            lastObject().put(name, item);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        stack.add(item);
        return this;
    }

    public JsonBuilder set(String key, Object val) {
        // Null keys or values are skipped.
        if (key != null && val != null) {
            try {
                lastObject().put(key, val);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    @NotNull
    public JSONObject toJSONObject() {
        // Returns the root whatever the current stack depth.
        return (JSONObject) stack.get(0);
    }

    @Override
    public String toString() {
        return stack.get(0) + "";
    }

    /**
     * Appends an empty object to the current array and makes it the target of later set calls.
     */
    public JsonBuilder add() {
        JSONObject item = new JSONObject();
        lastArray().put(item);
        stack.add(item);
        return this;
    }
}
