/* Stand-in for a Google Play services common class under its ProGuard name G (not served as a jar): H's base type. */
package com.google.android.gms.common;

abstract class G extends d {
    G(byte[] bytes) {
    }

    protected abstract byte[] b();
}
