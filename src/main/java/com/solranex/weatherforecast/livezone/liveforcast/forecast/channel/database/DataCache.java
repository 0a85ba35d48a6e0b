/*
 * Singleton holding three independent maps, keyed by class, by int and by string. For each map,
 * push stores or replaces an object, get reads it and leaves it in place, and pop reads it and
 * removes it, so a second pop returns null. Only getInstance synchronizes; the maps are plain
 * HashMaps.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.database;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide store for handing objects between screens, keyed by class, by int request code or
 * by string code. A code that was never pushed reads as null.
 */
public class DataCache {

    private static DataCache instance;
    private Map<Class<?>, Object> dataByClass = new HashMap<>();
    private Map<Integer, Object> dataByRequestCode = new HashMap<>();
    private Map<String, Object> dataByCode = new HashMap<>();

    public static DataCache getInstance() {
        if (instance == null) {
            synchronized (DataCache.class) {
                if (instance == null) {
                    instance = new DataCache();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the live string-keyed map, not a copy, so changes made through it are seen by get
     * and pop.
     */
    public Map<String, Object> getDataByCode() {
        return dataByCode;
    }

    public <T> void push(T data) {
        if (dataByClass == null) {
            dataByClass = new HashMap<>();
        }
        // Keyed by the runtime class, so a pushed ArrayList is found by pop(ArrayList.class) but
        // not by pop(List.class); a second object of the same class replaces the first.
        dataByClass.put(data.getClass(), data);
    }

    @SuppressWarnings("unchecked")
    public <T> T pop(Class clazz) {
        Object data = dataByClass.get(clazz);
        dataByClass.remove(clazz);
        // The cast is unchecked, so asking for the wrong type fails with ClassCastException at the
        // caller's assignment, not here.
        return (T) data;
    }

    public <T> T get(Class clazz) {
        return (T) dataByClass.get(clazz);
    }

    public <T> void push(int requestCode, T data) {
        if (dataByRequestCode == null) {
            dataByRequestCode = new HashMap<>();
        }
        // A later push with the same request code replaces the earlier object.
        dataByRequestCode.put(requestCode, data);
    }

    @SuppressWarnings("unchecked")
    public <T> T pop(int requestCode) {
        Object data = dataByRequestCode.get(requestCode);
        dataByRequestCode.remove(requestCode);
        return (T) data;
    }

    public <T> T get(int requestCode) {
        return (T) dataByRequestCode.get(requestCode);
    }

    public <T> void push(String code, T data) {
        if (dataByCode == null) {
            dataByCode = new HashMap<>();
        }
        dataByCode.put(code, data);
    }

    @SuppressWarnings("unchecked")
    public <T> T pop(String requestCode) {
        Object data = dataByCode.get(requestCode);
        dataByCode.remove(requestCode);
        return (T) data;
    }

    public <T> T get(String requestCode) {
        return (T) dataByCode.get(requestCode);
    }
}
