/*
 * A String-keyed HashMap whose typed getters fall back to false, 0 or null when a key is absent or
 * holds another type, and whose typed putters store values directly. The static factories wrap an
 * existing HashMap or Serializable, returning the same instance when it already is a MultiMap.
 * Values may themselves be MultiMaps or lists of them, so data can nest as a tree.
 */
package com.zalvavik.whitelabel.component.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class MultiMap extends HashMap<String, Object> {


    public MultiMap() {}

    public MultiMap(HashMap<String, Object> map) {
        super(map);
    }

    /**
     * Any Serializable that is not a HashMap, null included, gives null; the raw cast does not
     * check that keys are Strings.
     */
    public static MultiMap getMultiMapFromSerializable(Serializable serializable) {
        if (!(serializable instanceof HashMap)) {
            return null;
        }
        return MultiMap.getMultiMapFromHashMap((HashMap) serializable);
    }

    public static MultiMap getMultiMapFromHashMap(HashMap<String, Object> hashMap) {
        // An existing MultiMap is returned as is, so changes through the result also change the
        // argument; any other map is copied into a new MultiMap.
        if (hashMap instanceof MultiMap) {
            return (MultiMap) hashMap;
        }
        return hashMap != null ? new MultiMap(hashMap) : null;
    }


    public boolean getBoolean(String key) {
        final Object value = super.get(key);
        // Only a Boolean value counts, so a stored String "true" still yields false.
        return (value instanceof Boolean) ? (boolean) value : false;
    }

    public int getInt(String key) {
        final Object value = super.get(key);
        // Any Number is narrowed, so a Double 3.9 gives 3.
        return (value instanceof Number) ? ((Number) value).intValue() : 0;
    }

    public double getDouble(String key) {
        final Object value = super.get(key);
        return (value instanceof Number) ? ((Number) value).doubleValue() : 0;
    }

    public long getLong(String key) {
        final Object value = super.get(key);
        return (value instanceof Number) ? ((Number) value).longValue() : 0;
    }

    public String getString(String key) {
        return getString(key, false);
    }

    public String getString(String key, boolean emptyIfNull) {
        final Object value = super.get(key);
        if (value != null) {
            // Non-String values are converted with toString, so an Integer 5 gives "5".
            return value.toString();
        } else if (emptyIfNull) {
            return "";
        }
        return null;
    }

    public MultiMap getMap(String key) {
        final Object value = super.get(key);
        // A plain HashMap stored under the key yields null, since only MultiMap instances qualify.
        return (value instanceof MultiMap) ? (MultiMap) value : null;
    }

    public List<MultiMap> getList(String key) {
        final Object value = super.get(key);
        // Elements are not checked, so one that is not a MultiMap fails only when it is later read
        // as one.
        return (value instanceof List) ? (List<MultiMap>) value : null;
    }

    public Object putBoolean(String key, boolean value) {
        return super.put(key, value);
    }

    public Object putInt(String key, int value) {
        return super.put(key, value);
    }

    public Object putDouble(String key, double value) {
        return super.put(key, value);
    }

    public Object putLong(String key, long value) {
        return super.put(key, value);
    }

    public Object putString(String key, String value) {
        return putString(key, value, false);
    }

    public Object putString(String key, String value, boolean acceptEmptyString) {
        // When acceptEmptyString is false, both null and "" skip the put and return null, so any
        // earlier value under the key is kept.
        if (value == null || !acceptEmptyString && value.equals("")) {
            return null;
        }
        return super.put(key, value);
    }

    public Object putMap(String key, MultiMap multiMap) {
        return super.put(key, multiMap);
    }

    public Object putList(String key, List<MultiMap> multiMapList) {
        return super.put(key, multiMapList);
    }

    public boolean isNull(String key) {
        // True both for a missing key and for a key mapped to null.
        return (super.get(key) == null);
    }


}
