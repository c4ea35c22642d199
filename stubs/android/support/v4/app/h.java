/* Stand-in for the support library's FragmentActivity under its ProGuard name h (not served as a jar): the activity base type. */
package android.support.v4.app;

import android.app.Activity;

public class h extends Activity {
}
