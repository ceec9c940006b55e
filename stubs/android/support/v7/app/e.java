/*
 * Stand-in for the support library's app-compat base activity, which the code calls by its
 * shortened name "e". No package serves it under that name: it hands on to android.app.Activity.
 */
package android.support.v7.app;

import android.app.Activity;

public class e extends Activity {
}
