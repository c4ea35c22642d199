package com.valmefen.fituin.scene.settings;

/**
 * Told by SettingSwitch when its checked state really changes.
 */
public interface SwitchListener {
    void onSwitchChanged();
}
