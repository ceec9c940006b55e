/*
 * Stand-in for the support library's ListFragment, over the framework's android.app.ListFragment,
 * which does the work.
 */
package android.support.v4.app;

public class ListFragment extends android.app.ListFragment {
}
