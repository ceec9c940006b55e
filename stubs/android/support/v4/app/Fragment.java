/*
 * Stand-in for the support library's Fragment, over the framework's android.app.Fragment.
 * c() is the shortened name of the activity the fragment is attached to.
 */
package android.support.v4.app;

import android.app.Activity;

public class Fragment extends android.app.Fragment {

    public final Activity c() {
        return getActivity();
    }
}
