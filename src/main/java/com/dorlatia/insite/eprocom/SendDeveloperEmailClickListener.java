/*
 * Works like the client email listener but with the other address and subject resources: both are
 * read at click time and passed to AboutActivity.sendEmail with the application context, and
 * returning false leaves the click unconsumed.
 */
package com.dorlatia.insite.eprocom;

import android.preference.Preference;

class SendDeveloperEmailClickListener implements Preference.OnPreferenceClickListener {
    final AboutActivity activity;

    SendDeveloperEmailClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    final public boolean onPreferenceClick(Preference preference) {
        String emailStr = activity.getResources().getString(R.string.dorlatia_email);
        String subjectStr = activity.getResources().getString(R.string.mail_subject_to_dorlatia);
        AboutActivity.sendEmail(AboutActivity.appContext, emailStr, subjectStr);
        return false;
    }
}
