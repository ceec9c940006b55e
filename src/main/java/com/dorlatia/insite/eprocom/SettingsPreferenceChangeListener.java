package com.dorlatia.insite.eprocom;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.RingtonePreference;
import android.text.TextUtils;
import android.util.Log;

import com.dorlatia.insite.eprocom.model.UserPreferences;

/**
 * Sets a preference's summary from its new value, mirrors some keys into UserPreferences, and
 * always accepts the change.
 */
final class SettingsPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
    public boolean onPreferenceChange(Preference preference, Object value) {

        // Every value is handled as text. value must not be null.
        String stringValue = value.toString();
        Log.d("onPreferenceChange:", "Title = " + (String) preference.getTitle() + ", stringValue = " + stringValue);

        if (preference instanceof ListPreference) {
            Log.d("onPreferenceChange:", "instanceof ListPreference");
            // For list preferences, look up the correct display value in
            // the preference's 'entries' list.
            ListPreference listPreference = (ListPreference) preference;
            // -1 for a value not among the entries, which clears the summary.
            int index = listPreference.findIndexOfValue(stringValue);

            // Set the summary to reflect the new value.
            preference.setSummary(
                    index >= 0
                            ? listPreference.getEntries()[index]
                            : null);

        } else if (preference instanceof RingtonePreference) {
            Log.d("onPreferenceChange:", "instanceof RingtonePreference");
            // For ringtone preferences, look up the correct display value
            // using RingtoneManager.
            if (TextUtils.isEmpty(stringValue)) {
                // Empty values correspond to 'silent' (no ringtone).
                preference.setSummary(R.string.pref_ringtone_silent);

            } else {
                Ringtone ringtone = RingtoneManager.getRingtone(
                        preference.getContext(), Uri.parse(stringValue));

                if (ringtone == null) {
                    // Clear the summary if there was a lookup error.
                    preference.setSummary(null);
                } else {
                    // Set the summary to reflect the new ringtone display
                    // name.
                    String name = ringtone.getTitle(preference.getContext());
                    preference.setSummary(name);

                    // Stored only when the ringtone resolves. A silent or unresolved choice leaves
                    // "NOTIFICATION_RINGTONE" as it was.
                    UserPreferences.setString("NOTIFICATION_RINGTONE", stringValue);
                }
            }

        } else if (preference instanceof Preference) {
            Log.d("onPreferenceChange:", "instanceof Preference (=CheckBoxPreference)");
            // Only "website_text" gets its summary updated in this branch. Other keys keep theirs.
            if (preference.getKey().equals("website_text")) {
                UserPreferences.setString("WEBSITE", stringValue);
                preference.setSummary(stringValue);
            }

            if (preference.getKey().equals("notifications_new_message")) {
                // Stored as a boolean, the form GcmIntentService reads.
                UserPreferences.setBoolean("NOTIFICATIONS_NEW_MESSAGE", Boolean.valueOf(stringValue));
            }

        } else {
            // For all other preferences, set the summary to the value's
            // simple string representation.
            Log.d("onPreferenceChange:", "instanceof else");
            preference.setSummary(stringValue);
            String title = (String) preference.getTitle();
            if (title.equals(SettingsActivity.developerModeTitle)) {
                Boolean modesDevelopper = UserPreferences.getBoolean("MODE_DEVELOPPER", true);

                UserPreferences.setBoolean("MODE_DEVELOPPER", stringValue.equals("1901-00-01"));
            }

        }

        // Returning true lets the framework persist the new value even when nothing was mirrored.
        return true;
    }
}
