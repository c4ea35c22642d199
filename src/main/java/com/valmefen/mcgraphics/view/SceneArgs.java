package com.valmefen.mcgraphics.view;

import java.util.HashMap;

/**
 * Arguments handed to a new scene, or the result handed back when a scene closes. count is the
 * number of scenes a pop removes.
 */
public class SceneArgs {
    private final HashMap<String, Object> values = new HashMap<String, Object>();
    private final int count = 1;

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }

    public int getCount() {
        return count;
    }
}
