/* Stand-in for Google Play services' HitBuilders.ScreenViewBuilder under its ProGuard name d (not served as a jar). */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class d {
    /** build */
    public Map<String, String> a() {
        Map<String, String> params = new HashMap<>();
        params.put("&t", "screenview");
        return params;
    }
}
