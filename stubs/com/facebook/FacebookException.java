/* Stand-in for the Facebook Android SDK 3.x FacebookException (not served as a jar). */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
