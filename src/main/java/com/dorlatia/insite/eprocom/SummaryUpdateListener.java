/*
 * Shows each new preference value as its summary and returns true, so the change is accepted.
 */
package com.dorlatia.insite.eprocom;

import android.preference.Preference;

final class SummaryUpdateListener implements Preference.OnPreferenceChangeListener {
    public boolean onPreferenceChange(Preference preference, Object value) {
        String stringValue = value.toString();

        preference.setSummary(stringValue);
        return true;
    }
}
