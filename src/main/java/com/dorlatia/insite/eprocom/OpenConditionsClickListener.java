/*
 * Opens the conditions page in WebViewActivity when the preference is clicked, starting it from
 * the About activity; returning false leaves the click unconsumed.
 */
package com.dorlatia.insite.eprocom;

import android.content.Intent;
import android.preference.Preference;

class OpenConditionsClickListener implements Preference.OnPreferenceClickListener {
    final AboutActivity activity;

    OpenConditionsClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    final public boolean onPreferenceClick(Preference preference) {

        Intent intent = new Intent(AboutActivity.appContext, WebViewActivity.class);
        intent.putExtra("WebSite", "conditions");
        activity.startActivity(intent);
        return false;
    }
}
