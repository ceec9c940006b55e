/*
 * Closes the settings screen by finishing SettingsActivity whenever the view this listener is
 * attached to is clicked.
 */
package com.dorlatia.insite.eprocom;

import android.view.View;

class SettingsBackClickListener implements View.OnClickListener {
    final SettingsActivity activity;

    SettingsBackClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    final public void onClick(View v) {
        activity.finish();
    }
}
