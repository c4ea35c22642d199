/* Stand-in for Google Play services' analytics Tracker (not served as a jar); its calls go through h. */
package com.google.android.gms.analytics;

public class Tracker extends h {
    Tracker() {
    }
}
