/* Stand-in for the Facebook Android SDK 3.x FacebookOperationCanceledException (not served as a jar). */
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
