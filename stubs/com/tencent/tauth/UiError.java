/* Stand-in for the QQ Connect SDK's UiError (not served as a jar). */
package com.tencent.tauth;

public class UiError {
}
