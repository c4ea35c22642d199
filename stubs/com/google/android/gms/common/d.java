/* Stand-in for a Google Play services common class under its ProGuard name d (not served as a jar): what H uses. */
package com.google.android.gms.common;

import java.nio.charset.StandardCharsets;

class d {
    /** The bytes of a string of ISO-8859-1 characters. */
    static byte[] a(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }
}
