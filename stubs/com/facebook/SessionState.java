/* Stand-in for the Facebook Android SDK 3.x SessionState (not served as a jar); the states Session uses. */
package com.facebook;

public enum SessionState {
    CREATED, CREATED_TOKEN_LOADED, OPENED, CLOSED_LOGIN_FAILED, CLOSED
}
