/*
 * Closes the About screen by finishing its activity whenever the view this listener is attached to
 * is clicked.
 */
package com.dorlatia.insite.eprocom;

import android.view.View;

class AboutBackClickListener implements View.OnClickListener {
    final AboutActivity activity;

    AboutBackClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    final public void onClick(View v) {
        activity.finish();
    }
}
