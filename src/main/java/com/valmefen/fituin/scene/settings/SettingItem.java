/*
 * Describes one settings row: a view type, an id, a string resource for the label and, for switch
 * rows, a preference key. The id becomes the row view's layer, which SettingScene.onClick uses to
 * tell rows apart. The fields are set only in constructors.
 */
package com.valmefen.fituin.scene.settings;

import com.valmefen.fituin.R;

final class SettingItem {
    private int textRes;
    private int id;
    private int type;
    private String key;

    /**
     * The three-argument form leaves key null; only the six-argument form sets a key.
     */
    public SettingItem(int type, int id, int textRes) {
        this(type, id, textRes, 0, 0);
    }

    /**
     * This form stores just the key and fixes type 2, id 13 and the skip-intro text, whatever
     * values are passed for the other parameters.
     */
    public SettingItem(int type, int id, int textRes, int key1, int key2, String key) {
        this.type = 2;
        this.id = 13;
        this.textRes = R.string.alert_intro_skip;
        this.key = key;
    }

    private SettingItem(int type, int id, int textRes, int key1, int key2) {
        this.type = type;
        this.id = id;
        this.textRes = textRes;
    }

    public final int getType() {
        return this.type;
    }

    public final int getId() {
        return this.id;
    }

    public final int getTextRes() {
        return this.textRes;
    }

    public final String getKey() {
        return this.key;
    }
}
