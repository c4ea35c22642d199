/*
 * Holds one row of the share dialog: type 0 is a header with only a label, and type 1 is a
 * clickable row whose ResolveInfo fields ShareDialogAdapter fills when it first binds the row.
 */
package com.valmefen.fituin.scene.stylebook;

import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

final class ShareItem {
    int type;
    ResolveInfo resolveInfo = null;
    CharSequence label;
    Drawable icon = null;
    String packageName = null;
    String activityName = null;
    boolean saveAction = false;

    ShareItem(ResolveInfo resolveInfo)
    {
        type = 1;
        this.resolveInfo = resolveInfo;
        label = null;
        icon = null;
        packageName = null;
        activityName = null;
    }

    ShareItem(CharSequence label)
    {
        type = 0;
        this.label = label;
    }
}
