/*
 * Opens the conditions page in WebViewActivity when the preference is clicked, starting it from
 * the fragment. Returning false leaves the click unconsumed, so the preference's default click
 * handling still runs.
 */
package com.dorlatia.insite.eprocom;

import android.content.Intent;
import android.preference.Preference;

class ConditionsFragmentClickListener implements Preference.OnPreferenceClickListener {
    final AboutActivity.ConditionsFragment fragment;

    ConditionsFragmentClickListener(AboutActivity.ConditionsFragment fragment) {
        this.fragment = fragment;
    }

    final public boolean onPreferenceClick(Preference preference) {

        Intent intent = new Intent(AboutActivity.appContext, WebViewActivity.class);

        // WebViewActivity maps this value to the conditions title and page.
        intent.putExtra("WebSite", "conditions");
        fragment.startActivity(intent);
        return false;
    }
}
