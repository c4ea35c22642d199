/*
 * Stand-in for the support library's LruCache under its ProGuard name e (not served as a jar): hands on to
 * android.util.LruCache; b is sizeOf, the 2-arg a(boolean, V) is entryRemoved.
 */
package android.support.v4.c;

import android.util.LruCache;

public class e<K, V> {
    private final LruCache<K, V> cache;

    public e(int maxSize) {
        cache = new LruCache<K, V>(maxSize) {
            @Override protected int sizeOf(K key, V value) {
                return b(key, value);
            }

            @Override protected void entryRemoved(boolean evicted, K key, V oldValue, V newValue) {
                a(evicted, oldValue);
            }
        };
    }

    /** get */
    public final V a(K key) {
        return cache.get(key);
    }

    /** put */
    public final V a(K key, V value) {
        return cache.put(key, value);
    }

    /** evictAll */
    public final void a() {
        cache.evictAll();
    }

    /** sizeOf */
    protected int b(K key, V value) {
        return 1;
    }

    /** entryRemoved */
    protected void a(boolean evicted, V oldValue) {
    }
}
