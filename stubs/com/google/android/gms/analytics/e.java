/* Stand-in for Google Play services' HitBuilders.EventBuilder under its ProGuard name e (not served as a jar). */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class e {
    private final Map<String, String> params = new HashMap<>();

    public e() {
        params.put("&t", "event");
    }

    /** setCategory */
    public e a(String category) {
        params.put("&ec", category);
        return this;
    }

    /** setAction */
    public e b(String action) {
        params.put("&ea", action);
        return this;
    }

    /** setLabel */
    public e c(String label) {
        params.put("&el", label);
        return this;
    }

    /** setValue */
    public e a(long value) {
        params.put("&ev", Long.toString(value));
        return this;
    }

    /** build */
    public Map<String, String> a() {
        return new HashMap<>(params);
    }
}
