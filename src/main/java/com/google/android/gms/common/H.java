/*
 * Holds a fixed static array of two anonymous G subclasses, each overriding b() to return d.a
 * output.
 */
package com.google.android.gms.common;

final class H {

    /**
     * Filled once during class initialization, with both entries built the same way.
     */
    static final d[] a = {
            new G(d.a("")) {
                @Override protected final byte[] b() {
                    return d.a("");
                }
            }, new G(d.a("")) {
        @Override protected final byte[] b() {
            return d.a("");
        }
    }
    };
}
