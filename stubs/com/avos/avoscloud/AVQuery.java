// Stand-in for the LeanCloud SDK (com.avos.avoscloud): a query over the in-process store, with
// conditions, order, paging, include and the cache policies. Answers come later on the main thread.
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class AVQuery<T extends AVObject> {

    /**
     * Only three policies are defined here, while the LeanCloud SDK's enum also has IGNORE_CACHE,
     * CACHE_ELSE_NETWORK and NETWORK_ELSE_CACHE, so code that uses any of those will not compile
     * against this stub.
     */
    public enum CachePolicy {
        /** answers once, from the store */
        NETWORK_ONLY,
        /** answers once, with what this same query last got from the store */
        CACHE_ONLY,
        /** answers twice: first as CACHE_ONLY, then as NETWORK_ONLY */
        CACHE_THEN_NETWORK
    }

    private final Class<T> clazz;
    private final String className;
    private final List<Object[]> conditions = new ArrayList<>(); // {key, operator, value}
    private final List<String> orders = new ArrayList<>();       // "+key" ascending, "-key" descending
    private final Set<String> includes = new TreeSet<>();
    private int limit = -1;
    private int skip = 0;
    private CachePolicy cachePolicy = CachePolicy.NETWORK_ONLY;
    private long maxCacheAge = -1;
    private int generation = 0; // cancel() drops the answers of earlier calls

    private AVQuery(Class<T> clazz) {
        this.clazz = clazz;
        this.className = CloudStore.classNameOf(clazz);
    }

    public static <T extends AVObject> AVQuery<T> getQuery(Class<T> clazz) {
        return new AVQuery<>(clazz);
    }

    public AVQuery<T> whereEqualTo(String key, Object value) {
        conditions.add(new Object[]{key, "=", value});
        return this;
    }

    public AVQuery<T> whereGreaterThanOrEqualTo(String key, Object value) {
        conditions.add(new Object[]{key, ">=", value});
        return this;
    }

    public AVQuery<T> orderByDescending(String key) {
        orders.clear();
        orders.add("-" + key);
        return this;
    }

    public AVQuery<T> addAscendingOrder(String key) {
        orders.add("+" + key);
        return this;
    }

    public AVQuery<T> setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public AVQuery<T> setSkip(int skip) {
        this.skip = skip;
        return this;
    }

    public AVQuery<T> include(String key) {
        includes.add(key);
        return this;
    }

    public AVQuery<T> setCachePolicy(CachePolicy cachePolicy) {
        this.cachePolicy = cachePolicy;
        return this;
    }

    public AVQuery<T> setMaxCacheAge(long maxCacheAge) {
        this.maxCacheAge = maxCacheAge;
        return this;
    }

    /** No callback of an earlier call comes after this. */
    public void cancel() {
        generation++;
    }

    public void findInBackground(final FindCallback<T> callback) {
        if (cachePolicy != CachePolicy.NETWORK_ONLY) {
            List<T> cached = CloudStore.getCache(cacheKey(), clazz, maxCacheAge);
            answer(callback, cached, cached == null ? new AVException(120, "Cache miss.") : null);
        }
        if (cachePolicy != CachePolicy.CACHE_ONLY) {
            answer(callback, findNow(), null);
        }
    }

    public void getFirstInBackground(final GetCallback<T> callback) {
        setLimit(1);
        final List<T> rows = findNow();
        final int calledGeneration = generation;
        CloudStore.post(new Runnable() {
            @Override
            public void run() {
                if (calledGeneration != generation || callback == null) return;
                if (rows.isEmpty()) {
                    callback.done(null, new AVException(101, "Object is not found."));
                } else {
                    callback.done(rows.get(0), null);
                }
            }
        });
    }

    private void answer(final FindCallback<T> callback, final List<T> list, final AVException e) {
        final int calledGeneration = generation;
        CloudStore.post(new Runnable() {
            @Override
            public void run() {
                if (calledGeneration == generation && callback != null) callback.done(list, e);
            }
        });
    }

    /** Runs the query on the store now; the answer also becomes this query's cache. */
    List<T> findNow() {
        List<AVObject> records = new ArrayList<>();
        for (AVObject record : CloudStore.records(className)) {
            if (matches(record)) records.add(record);
        }
        Collections.sort(records, new Comparator<AVObject>() {
            @Override
            public int compare(AVObject a, AVObject b) {
                for (String order : orders) {
                    String key = order.substring(1);
                    int c = compareValues(valueOf(a, key), valueOf(b, key));
                    if (c != 0) return order.charAt(0) == '-' ? -c : c;
                }
                return 0;
            }
        });
        List<T> rows = new ArrayList<>();
        for (int i = skip; i < records.size() && (limit < 0 || rows.size() < limit); i++) {
            rows.add(CloudStore.read(records.get(i), clazz, includes));
        }
        CloudStore.putCache(cacheKey(), rows);
        return rows;
    }

    private String cacheKey() {
        StringBuilder key = new StringBuilder(className);
        for (Object[] c : conditions) key.append('|').append(c[0]).append(c[1]).append(normalize(c[2]));
        return key.append(orders).append(includes).append(skip).append('/').append(limit).toString();
    }

    private boolean matches(AVObject record) {
        for (Object[] c : conditions) {
            Object actual = normalize(valueOf(record, (String) c[0]));
            Object wanted = normalize(c[2]);
            if ("=".equals(c[1])) {
                if (actual == null ? wanted != null : !actual.equals(wanted)) return false;
            } else if (actual == null || compareValues(actual, wanted) < 0) {
                return false;
            }
        }
        return true;
    }

    private static Object valueOf(AVObject record, String key) {
        if ("objectId".equals(key)) return record.objectId;
        if ("createdAt".equals(key)) return record.createdAt;
        if ("updatedAt".equals(key)) return record.updatedAt;
        return record.data.get(key);
    }

    /** Numbers compare by value, objects by objectId. */
    private static Object normalize(Object v) {
        if (v instanceof Number) return ((Number) v).doubleValue();
        if (v instanceof AVObject) return ((AVObject) v).objectId;
        if (v instanceof Date) return ((Date) v).getTime();
        return v;
    }

    @SuppressWarnings("unchecked")
    private static int compareValues(Object a, Object b) {
        a = normalize(a);
        b = normalize(b);
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        if (a.getClass() == b.getClass() && a instanceof Comparable) return ((Comparable<Object>) a).compareTo(b);
        return a.toString().compareTo(b.toString());
    }
}
