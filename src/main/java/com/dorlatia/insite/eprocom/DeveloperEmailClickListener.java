/*
 * Handles a tap on a contact preference: it reads a recipient address and a subject from string
 * resources and hands both to AboutActivity's static sendEmail helper.
 */
package com.dorlatia.insite.eprocom;

import android.preference.Preference;

// Listener de l'action de la touche "Message à l'éditeur" de la barre de préférences
class DeveloperEmailClickListener implements Preference.OnPreferenceClickListener
{
    final AboutActivity.ContactFragment fragment;

    DeveloperEmailClickListener(AboutActivity.ContactFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference p)
    {
        String recipient = fragment.getResources().getString(R.string.dorlatia_email);
        String subject = fragment.getResources().getString(R.string.mail_subject_to_dorlatia);
        AboutActivity.sendEmail(AboutActivity.appContext, recipient, subject);
        // Returning false reports the click as not consumed, so the preference's default click
        // handling still runs.
        return false;
    }
}
