/*
 * Opens SettingsActivity the way a user does, from MainActivity's menu, and checks that each
 * preference writes UserPreferences, shows its summary and is picked up again by MainActivity. The
 * MainActivity controller is kept in a field so that a test can pause and resume it after editing
 * a setting.
 */
package com.dorlatia.insite.eprocom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.webkit.WebView;
import android.widget.Toolbar;

import com.dorlatia.insite.eprocom.model.UserPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class SettingsActivityTest extends AppTestBase {

    /**
     * Set by open(), so it is only valid inside a test that called open() first.
     */
    private ActivityController<MainActivity> main;

    private SettingsActivity open() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // The splash-screen intent started at launch is drained first, so the next intent is the
        // one the menu starts.
        shadowOf(main.get()).getNextStartedActivity();
        shadowOf(main.get()).clickMenuItem(R.id.action_settings);
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
    }

    private static Preference click(SettingsActivity settings, String key) {
        Preference preference = settings.findPreference(key);
        // Clicking through the preference screen acts like a tap and runs the preference's own
        // click handling.
        preference.performClick(settings.getPreferenceScreen());
        return preference;
    }

    @Test
    public void newMessageSwitchIsStoredAsABoolean() {
        SettingsActivity settings = open();
        click(settings, "notifications_new_message");
        assertFalse(UserPreferences.getBoolean("notifications_new_message", true));
        // Toggling writes both the preference key and the upper-case key, and both go false
        // together.
        assertFalse(UserPreferences.getBoolean("NOTIFICATIONS_NEW_MESSAGE", true));
        click(settings, "notifications_new_message");
        assertTrue(UserPreferences.getBoolean("NOTIFICATIONS_NEW_MESSAGE", false));
    }

    @Test
    public void pickedRingtoneShowsItsNameAndSilentItsSummary() {
        Uri chime = Uri.parse("file:///system/media/audio/notifications/Carillon.ogg");
        // The file is registered with Robolectric's media player so that the ringtone URI resolves
        // as media; the summary then shows its file name.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, chime), new ShadowMediaPlayer.MediaInfo());
        SettingsActivity settings = open();
        Preference ringtone = click(settings, "notifications_new_message_ringtone");
        Intent picker = shadowOf(settings).getNextStartedActivity();
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, chime));
        assertEquals("Carillon.ogg", ringtone.getSummary());
        assertEquals(chime.toString(), UserPreferences.getString("NOTIFICATION_RINGTONE", ""));

        click(settings, "notifications_new_message_ringtone");
        // A result with no picked URI counts as silent, and the summary switches to the silent
        // text.
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        assertEquals(app.getString(R.string.pref_ringtone_silent), ringtone.getSummary());
    }

    @Test
    public void editedWebsiteIsShownAndLoadedByTheHomeButton() {
        SettingsActivity settings = open();
        EditTextPreference website = (EditTextPreference) click(settings, "website_text");
        website.getEditText().setText("https://other.example/Home");
        ((AlertDialog) website.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the looper runs what the positive button posted before the summary and the stored
        // value are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://other.example/Home", website.getSummary());
        assertEquals("https://other.example/Home", UserPreferences.getString("WEBSITE", ""));

        // Pausing and resuming MainActivity lets it pick up the new WEBSITE before the home button
        // is pressed.
        main.pause().resume();
        main.get().findViewById(R.id.homeButton).performClick();
        assertEquals("https://other.example/Home", shadowOf((WebView) main.get().findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void soundVibrationAndLightAreStored() {
        SettingsActivity settings = open();
        for (String key : new String[] {"NOTIFICATION_SOUND", "NOTIFICATION_VIBRATE", "NOTIFICATION_LED"}) {
            // These keys are the preference keys themselves; each starts checked, so a single
            // click stores false.
            click(settings, key);
            assertFalse(key, UserPreferences.getBoolean(key, true));
        }
    }

    @Test
    public void navigationClosesTheScreen() {
        SettingsActivity settings = open();
        ((Toolbar) settings.findViewById(R.id.action_bar)).getNavigationView().performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void reopenedScreenShowsTheStoredWebsite() {
        // The value is stored before the screen opens, so the summary must come from the stored
        // preference.
        UserPreferences.setString("website_text", "https://other.example/Home");
        assertEquals("https://other.example/Home", open().findPreference("website_text").getSummary());
    }
}
