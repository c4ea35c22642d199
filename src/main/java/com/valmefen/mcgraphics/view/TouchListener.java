/*
 * Lets a selected stage child receive moves (pressed true) and the release.
 */
package com.valmefen.mcgraphics.view;

import android.view.MotionEvent;

public interface TouchListener {
    void onTouch(MotionEvent event, boolean pressed);
}
