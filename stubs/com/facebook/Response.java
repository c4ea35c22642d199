/* Stand-in for the Facebook Android SDK 3.x Response (not served as a jar); the app reads nothing from it. */
package com.facebook;

public class Response {
}
