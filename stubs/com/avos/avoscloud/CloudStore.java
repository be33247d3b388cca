// Stand-in for the LeanCloud SDK (com.avos.avoscloud): the cloud itself, kept in the app process.
// Tables of stored copies by class name and objectId (a pointer to another object is stored as a
// shell holding only class and objectId), the query cache, the SMS codes sent. Emptied by
// AVOSCloud.initialize.
package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class CloudStore {

    private static final Map<String, Class<? extends AVObject>> subclasses = new HashMap<>();
    private static final Map<String, Map<String, AVObject>> tables = new HashMap<>();
    private static final Map<String, CacheEntry> cache = new HashMap<>();
    static final Map<String, String> smsCodes = new HashMap<>();
    private static long lastTime = 0;

    static {
        subclasses.put("_User", AVUser.class);
        subclasses.put("_Installation", AVInstallation.class);
    }

    private static class CacheEntry {
        final long time = System.currentTimeMillis();
        final List<AVObject> rows;

        CacheEntry(List<AVObject> rows) {
            this.rows = rows;
        }
    }

    private CloudStore() {
    }

    static synchronized void reset() {
        tables.clear();
        cache.clear();
        smsCodes.clear();
        AVUser.current = null;
        AVInstallation.current = null;
    }

    /**
     * Callbacks always come later, on the main thread, and (as after a round trip to a server) after
     * whatever the caller itself posts right after the call: hence two hops.
     */
    static void post(final Runnable r) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                main.post(r);
            }
        });
    }

    static String classNameOf(Class<?> c) {
        for (; c != null; c = c.getSuperclass()) {
            AVClassName name = c.getAnnotation(AVClassName.class);
            if (name != null) return name.value();
        }
        return "AVObject";
    }

    static synchronized void register(Class<? extends AVObject> clazz) {
        subclasses.put(classNameOf(clazz), clazz);
    }

    static <T> T instantiate(Class<T> clazz) {
        try {
            return clazz.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + clazz, e);
        }
    }

    /** An empty instance of the class registered for className. */
    static synchronized AVObject newInstance(String className) {
        Class<? extends AVObject> clazz = subclasses.get(className);
        AVObject o = clazz != null ? instantiate(clazz) : new AVObject();
        o.className = className;
        return o;
    }

    private static Map<String, AVObject> table(String className) {
        Map<String, AVObject> table = tables.get(className);
        if (table == null) {
            table = new LinkedHashMap<>();
            tables.put(className, table);
        }
        return table;
    }

    static synchronized AVObject record(String className, String objectId) {
        return table(className).get(objectId);
    }

    // ---- writing

    static synchronized void save(AVObject o) {
        // createdAt strictly grows, so "newest first" is well defined
        Date now = new Date(lastTime = Math.max(System.currentTimeMillis(), lastTime + 1));
        AVObject record = o.objectId == null ? null : table(o.className).get(o.objectId);
        Set<String> keys = o.dirty;
        if (record == null) {
            if (o.objectId == null) {
                o.objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
                o.createdAt = now;
            }
            record = new AVObject();
            record.className = o.className;
            record.objectId = o.objectId;
            record.createdAt = o.createdAt;
            table(o.className).put(o.objectId, record);
            keys = o.data.keySet();
        }
        for (String key : keys) {
            record.data.put(key, toStored(o.data.get(key)));
        }
        record.updatedAt = o.updatedAt = now;
        o.dirty.clear();
    }

    private static Object toStored(Object v) {
        if (v instanceof AVObject) {
            AVObject pointed = (AVObject) v;
            if (pointed.objectId == null) save(pointed);
            AVObject shell = new AVObject();
            shell.className = pointed.className;
            shell.objectId = pointed.objectId;
            return shell;
        }
        if (v instanceof AVFile) {
            try {
                ((AVFile) v).save();
            } catch (AVException e) {
                throw new IllegalStateException(e);
            }
        }
        return AVObject.copyValue(v);
    }

    static synchronized void delete(AVObject o) {
        if (o.objectId != null) table(o.className).remove(o.objectId);
    }

    // ---- reading

    /** Refreshes o from its stored copy; false when it is not stored. */
    static synchronized boolean fetch(AVObject o) {
        AVObject record = o.objectId == null ? null : table(o.className).get(o.objectId);
        if (record == null) return false;
        o.data.clear();
        o.dirty.clear();
        fill(o, record, Collections.<String>emptySet());
        return true;
    }

    /** A fresh copy of a stored record as clazz; included keys bring their pointed object whole. */
    static synchronized <T extends AVObject> T read(AVObject record, Class<T> clazz, Set<String> includes) {
        T o = instantiate(clazz);
        o.className = record.className;
        o.objectId = record.objectId;
        fill(o, record, includes);
        return o;
    }

    /** Puts the stored record's times and fields into o; included keys bring their pointed object whole. */
    private static void fill(AVObject o, AVObject record, Set<String> includes) {
        o.createdAt = record.createdAt;
        o.updatedAt = record.updatedAt;
        for (Map.Entry<String, Object> e : record.data.entrySet()) {
            o.data.put(e.getKey(), fromStored(e.getValue(), includes.contains(e.getKey())));
        }
    }

    private static Object fromStored(Object v, boolean include) {
        if (!(v instanceof AVObject)) return AVObject.copyValue(v);
        AVObject shell = (AVObject) v;
        AVObject record = include ? table(shell.className).get(shell.objectId) : null;
        if (record != null) {
            return read(record, newInstance(shell.className).getClass(), Collections.<String>emptySet());
        }
        AVObject o = newInstance(shell.className);
        o.objectId = shell.objectId;
        return o;
    }

    static synchronized List<AVObject> records(String className) {
        return new ArrayList<>(table(className).values());
    }

    // ---- query cache: what the same query last got from the store

    static synchronized void putCache(String key, List<? extends AVObject> rows) {
        List<AVObject> copies = new ArrayList<>();
        for (AVObject row : rows) copies.add(AVObject.copy(row, row.getClass()));
        cache.put(key, new CacheEntry(copies));
    }

    /** Copies of the cached rows as clazz, or null when none or older than maxAge (ms, < 0: any age). */
    static synchronized <T extends AVObject> List<T> getCache(String key, Class<T> clazz, long maxAge) {
        CacheEntry entry = cache.get(key);
        if (entry == null || (maxAge >= 0 && System.currentTimeMillis() - entry.time > maxAge)) return null;
        List<T> rows = new ArrayList<>();
        for (AVObject row : entry.rows) rows.add(AVObject.copy(row, clazz));
        return rows;
    }
}
