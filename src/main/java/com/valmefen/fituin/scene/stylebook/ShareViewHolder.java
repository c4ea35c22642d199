/*
 * Caches a share dialog row's views in the view's tag; headers use only title.
 */
package com.valmefen.fituin.scene.stylebook;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class ShareViewHolder {
    ImageView icon;
    TextView title;
    View divider;
}
