/*
 * Stand-in for the support library's ListFragment, over the framework's android.app.ListFragment.
 * c() is the shortened name of the activity the fragment is attached to.
 */
package android.support.v4.app;

import android.app.Activity;

public class ListFragment extends android.app.ListFragment {

    public final Activity c() {
        return getActivity();
    }
}
