// Stand-in for the LeanCloud SDK (com.avos.avoscloud): a cloud object. Fields by key; saving copies
// the changed fields into the in-process CloudStore; Parcelable with every field, nested objects
// and files included.
package com.avos.avoscloud;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AVObject implements Parcelable {

    String className;
    String objectId;
    Date createdAt;
    Date updatedAt;
    final Map<String, Object> data = new HashMap<>();
    // keys put since the last save or fetch: only these are written to the store
    final Set<String> dirty = new HashSet<>();

    public AVObject() {
        className = CloudStore.classNameOf(getClass());
    }

    public AVObject(Parcel in) {
        this();
        className = in.readString();
        readRest(this, in);
    }

    public static void registerSubclass(Class<? extends AVObject> clazz) {
        CloudStore.register(clazz);
    }

    public static <T extends AVObject> AVQuery<T> getQuery(Class<T> clazz) {
        return AVQuery.getQuery(clazz);
    }

    public String getObjectId() {
        return objectId;
    }

    public void put(String key, Object value) {
        data.put(key, value);
        dirty.add(key);
    }

    public String getString(String key) {
        Object v = data.get(key);
        return v instanceof String ? (String) v : null;
    }

    public int getInt(String key) {
        Object v = data.get(key);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    public double getDouble(String key) {
        Object v = data.get(key);
        return v instanceof Number ? ((Number) v).doubleValue() : 0;
    }

    public Date getDate(String key) {
        Object v = data.get(key);
        return v instanceof Date ? (Date) v : null;
    }

    public AVFile getAVFile(String key) {
        Object v = data.get(key);
        return v instanceof AVFile ? (AVFile) v : null;
    }

    /** Whole when the query included the key (or the object was put here), else only its objectId. */
    @SuppressWarnings("unchecked")
    public <T extends AVObject> T getAVObject(String key) {
        Object v = data.get(key);
        return v instanceof AVObject ? (T) v : null;
    }

    public void saveInBackground() {
        saveInBackground(null);
    }

    /**
     * The LeanCloud SDK saves off the calling thread; here CloudStore.save runs on the caller's
     * thread before this returns, and only the callback is posted.
     */
    public void saveInBackground(final SaveCallback callback) {
        CloudStore.save(this);
        CloudStore.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.done(null);
            }
        });
    }

    /** Replaces the fields with the stored ones. */
    public <T extends AVObject> void fetchInBackground(final GetCallback<T> callback) {
        // As with saving, the lookup runs at once on the calling thread rather than in the
        // background as in the SDK; only the callback is deferred.
        final boolean found = CloudStore.fetch(this);
        CloudStore.post(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                if (callback == null) return;
                if (found) {
                    callback.done((T) AVObject.this, null);
                } else {
                    callback.done(null, new AVException(101, "Object is not found."));
                }
            }
        });
    }

    public void deleteInBackground(final DeleteCallback callback) {
        // The delete likewise happens synchronously on the calling thread, not in the background
        // as in the SDK; only the callback is posted.
        CloudStore.delete(this);
        CloudStore.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.done(null);
            }
        });
    }

    @Override
    public String toString() {
        return className + "{objectId=" + objectId + ", " + data + "}";
    }

    // ---- copies and Parcel

    /** A deep copy as an instance of clazz (nested objects, files and dates copied too). */
    static <T extends AVObject> T copy(AVObject src, Class<T> clazz) {
        T o = CloudStore.instantiate(clazz);
        o.className = src.className;
        o.objectId = src.objectId;
        o.createdAt = src.createdAt;
        o.updatedAt = src.updatedAt;
        for (Map.Entry<String, Object> e : src.data.entrySet()) {
            o.data.put(e.getKey(), copyValue(e.getValue()));
        }
        o.dirty.addAll(src.dirty);
        return o;
    }

    static Object copyValue(Object v) {
        if (v instanceof AVObject) return copy((AVObject) v, ((AVObject) v).getClass());
        if (v instanceof AVFile) return ((AVFile) v).copy();
        if (v instanceof Date) return new Date(((Date) v).getTime());
        return v;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(className);
        out.writeString(objectId);
        out.writeLong(createdAt == null ? -1 : createdAt.getTime());
        out.writeLong(updatedAt == null ? -1 : updatedAt.getTime());
        out.writeStringList(new ArrayList<>(dirty));
        out.writeInt(data.size());
        for (Map.Entry<String, Object> e : data.entrySet()) {
            out.writeString(e.getKey());
            Object v = e.getValue();
            if (v instanceof AVObject) {
                out.writeInt(1);
                ((AVObject) v).writeToParcel(out, flags);
            } else if (v instanceof AVFile) {
                out.writeInt(2);
                ((AVFile) v).writeTo(out);
            } else {
                out.writeInt(0);
                out.writeValue(v);
            }
        }
    }

    private static void readRest(AVObject o, Parcel in) {
        o.objectId = in.readString();
        long created = in.readLong();
        long updated = in.readLong();
        o.createdAt = created < 0 ? null : new Date(created);
        o.updatedAt = updated < 0 ? null : new Date(updated);
        ArrayList<String> dirtyKeys = new ArrayList<>();
        in.readStringList(dirtyKeys);
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            int tag = in.readInt();
            if (tag == 1) {
                AVObject nested = CloudStore.newInstance(in.readString());
                readRest(nested, in);
                o.data.put(key, nested);
            } else if (tag == 2) {
                o.data.put(key, AVFile.readFrom(in));
            } else {
                o.data.put(key, in.readValue(AVObject.class.getClassLoader()));
            }
        }
        o.dirty.clear();
        o.dirty.addAll(dirtyKeys);
    }
}
