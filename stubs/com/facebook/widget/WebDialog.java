/* Stand-in for the Facebook Android SDK 3.x widget.WebDialog (not served as a jar): only its listener type is used. */
package com.facebook.widget;

import android.os.Bundle;

import com.facebook.FacebookException;

public class WebDialog {
    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }
}
