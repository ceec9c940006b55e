/*
 * Composes an email when the preference is clicked. The client address and subject are read from
 * string resources at click time and passed to AboutActivity.sendEmail with the application
 * context; returning false leaves the click unconsumed.
 */
package com.dorlatia.insite.eprocom;

import android.preference.Preference;

class SendClientEmailClickListener implements Preference.OnPreferenceClickListener {
    final AboutActivity activity;

    SendClientEmailClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    final public boolean onPreferenceClick(Preference preference) {
        String emailStr = activity.getResources().getString(R.string.client_email);
        String subjectStr = activity.getResources().getString(R.string.mail_subject_to_client);
        AboutActivity.sendEmail(AboutActivity.appContext, emailStr, subjectStr);
        return false;
    }
}
