/*
 * Stand-in for the Facebook Android SDK 3.x UiLifecycleHelper (not served as a jar): the stand-in Session answers
 * without a login activity, so there is no result to hand on and nothing to save; the calls are accepted.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {
    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
