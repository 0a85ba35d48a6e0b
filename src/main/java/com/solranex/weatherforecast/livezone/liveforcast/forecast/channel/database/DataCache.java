package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.database;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide store for handing objects between screens, keyed by class, by int request code or
 * by string code. A code that was never pushed reads as null.
 */
public class DataCache {

    private static DataCache instance;
    private Map<Class<?>, Object> dataMap = new HashMap<>();
    private Map<Integer, Object> dataListMap = new HashMap<>();
    private Map<String, Object> dataListMap2 = new HashMap<>();

    /**
     * Double-checked locking; the field is not volatile.
     */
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

    public Map<String, Object> getDataListMap2() {
        return dataListMap2;
    }

    public <T> void push(T data) {
        if (dataMap == null) {
            dataMap = new HashMap<>();
        }
        // Keyed by the runtime class, so a second push of the same class replaces the first.
        dataMap.put(data.getClass(), data);
    }

    @SuppressWarnings("unchecked")
    public <T> T pop(Class clazz) {
        Object data = dataMap.get(clazz);
        dataMap.remove(clazz);
        return (T) data;
    }

    public <T> T get(Class clazz) {
        return (T) dataMap.get(clazz);
    }

    public <T> void push(int requestCode, T data) {
        if (dataListMap == null) {
            dataListMap = new HashMap<>();
        }
        dataListMap.put(requestCode, data);
    }

    @SuppressWarnings("unchecked")
    public <T> T pop(int requestCode) {
        Object data = dataListMap.get(requestCode);
        dataListMap.remove(requestCode);
        return (T) data;
    }

    public <T> T get(int requestCode) {
        return (T) dataListMap.get(requestCode);
    }

    public <T> void push(String code, T data) {
        if (dataListMap2 == null) {
            dataListMap2 = new HashMap<>();
        }
        dataListMap2.put(code, data);
    }

    @SuppressWarnings("unchecked")
    public <T> T pop(String requestCode) {
        Object data = dataListMap2.get(requestCode);
        dataListMap2.remove(requestCode);
        return (T) data;
    }

    public <T> T get(String requestCode) {
        return (T) dataListMap2.get(requestCode);
    }
}
