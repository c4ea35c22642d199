/* Stand-in for the Facebook Android SDK 3.x model.GraphUser (not served as a jar); the members the app reads. */
package com.facebook.model;

import java.util.Map;

public interface GraphUser {
    String getId();

    String getName();

    Map<String, Object> asMap();
}
