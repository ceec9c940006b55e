package com.dorlatia.insite.eprocom;

import android.preference.Preference;

// Listener de l'action de la touche "Message au client" de la barre de préférences
class ClientEmailClickListener implements Preference.OnPreferenceClickListener
{
    final AboutActivity.ContactFragment fragment;

    ClientEmailClickListener(AboutActivity.ContactFragment fragment)
    {
        this.fragment = fragment;
    }

    /**
     * Opens a mail to the client address with the client subject, both read from the fragment's
     * string resources.
     */
    @Override
    public boolean onPreferenceClick(Preference p)
    {
        String recipient = fragment.getResources().getString(R.string.client_email);
        String subject = fragment.getResources().getString(R.string.mail_subject_to_client);
        AboutActivity.sendEmail(AboutActivity.appContext, recipient, subject);
        // Returning false reports the click as not handled, so the Preference keeps its own click
        // behaviour.
        return false;
    }
}
