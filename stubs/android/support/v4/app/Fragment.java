/*
 * Stand-in for the support library's Fragment, over the framework's android.app.Fragment, which
 * does the work.
 */
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
