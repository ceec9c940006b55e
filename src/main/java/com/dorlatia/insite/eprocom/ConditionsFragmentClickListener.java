package com.dorlatia.insite.eprocom;

import android.content.Intent;
import android.preference.Preference;

class ConditionsFragmentClickListener implements Preference.OnPreferenceClickListener {
    final AboutActivity.ConditionsFragment actvity;

    ConditionsFragmentClickListener(AboutActivity.ConditionsFragment activity) {
        this.actvity = activity;
    }

    /**
     * Fragment counterpart of OpenConditionsClickListener; it opens the same "conditions" page.
     */
    final public boolean onPreferenceClick(Preference preference) {

        Intent intent = new Intent(AboutActivity.appContext, WebViewActivity.class);

        intent.putExtra("WebSite", "conditions");
        actvity.startActivity(intent);
        return false;
    }
}
