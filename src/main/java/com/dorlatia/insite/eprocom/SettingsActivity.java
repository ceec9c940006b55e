/*
 * Lays the framework's preference list out under a toolbar by overriding setContentView, then
 * loads pref_settings and binds six preferences to one shared change listener. Binding runs the
 * listener once with each stored value, so whatever the listener does on a change, such as copying
 * a value into UserPreferences, also happens at every start.
 */
package com.dorlatia.insite.eprocom;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dorlatia.insite.eprocom.model.UserPreferences;

/**
 * Notification and portal settings; each preference goes through SettingsPreferenceChangeListener,
 * which mirrors some of them into UserPreferences.
 */
public class SettingsActivity extends PreferenceActivity {

    static String developerModeTitle;
    private static final Preference.OnPreferenceChangeListener preferenceChangeListener = new SettingsPreferenceChangeListener();
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new UserPreferences(this);
        // super.onCreate lays the list out through the overridden setContentView, which assigns
        // toolbar; before that call the field is null.
        toolbar.setTitle(R.string.action_settings);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_settings);
        String[] keys = {"notifications_new_message", "notifications_new_message_ringtone", "website_text",
                "NOTIFICATION_SOUND", "NOTIFICATION_VIBRATE", "NOTIFICATION_LED"};
        // Each key must exist in pref_settings: otherwise findPreference returns null and
        // bindPreference fails on it.
        for (String key : keys) {
            bindPreference(findPreference(key));
        }
    }

    /**
     * Binds a preference to the change listener and runs it once with the stored value.
     */
    private static void bindPreference(Preference preference) {
        preference.setOnPreferenceChangeListener(preferenceChangeListener);
        Object value;
        // Checkboxes pass a Boolean from their checked state; every other preference, the ringtone
        // one included, passes its stored String, which is empty when unset. The listener's return
        // value is ignored, so nothing is rejected here.
        if (preference instanceof CheckBoxPreference) {
            value = ((CheckBoxPreference) preference).isChecked();
        } else {
            value = PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), "");
        }
        preferenceChangeListener.onPreferenceChange(preference, value);
    }

    // Like AboutActivity: the framework's layout goes below the toolbar.
    @Override
    public void setContentView(int layoutResID) {
        // The LinearLayout only serves as a parent for resolving layout parameters; because
        // attachToRoot is false, the view is never added to it.
        ViewGroup contentView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_about, new LinearLayout(this), false);
        toolbar = (Toolbar) contentView.findViewById(R.id.action_bar);
        toolbar.setNavigationIcon(R.mipmap.logo);
        toolbar.setNavigationOnClickListener(new SettingsBackClickListener(this));
        LayoutInflater.from(this).inflate(layoutResID, (ViewGroup) contentView.findViewById(R.id.content_wrapper), true);
        getWindow().setContentView(contentView);
    }
}
