/*
 * Reaches the about screen the way a user does, through MainActivity's menu, with or without a
 * device id set. It checks the rows, the clipboard copy, the mail chooser and the conditions link.
 * Once shadowOf(app).checkActivities(true) is on, an intent with no matching activity fails to
 * start, which drives the no-mail-app and no-browser toasts. The xlarge test repeats the checks
 * through the four headers of the two-pane layout.
 */
package com.dorlatia.insite.eprocom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.Toolbar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class AboutActivityTest extends AppTestBase {

    private AboutActivity open(boolean identified) {
        // Set before MainActivity is built because its onCreate reads ANDROID_ID; without it, the
        // id stays UNIDENTIFIED from the base setup.
        if (identified) {
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops the intent started during setup, so the next read returns the one from the menu
        // item.
        shadowOf(main).getNextStartedActivity();
        shadowOf(main).clickMenuItem(R.id.action_about);
        return Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static void tap(PreferenceScreen screen, String key) {
        screen.findPreference(key).performClick(screen);
    }

    private String clip() {
        return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    private void assertToast(int text) {
        assertEquals(app.getString(text), ShadowToast.getTextOfLatestToast());
    }

    private void assertMail(PreferenceScreen screen, boolean client, String id) {
        tap(screen, client ? "mail_to_client_text" : "mail_to_dorlatia_text");
        // The started intent is a chooser; the mail itself is carried in its EXTRA_INTENT.
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(app.getString(client ? R.string.mail_client_address : R.string.mail_support_address),
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(app.getString(client ? R.string.mail_client_subject : R.string.mail_support_subject),
                mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body must name the emulated platform, the app with its version and the id; with no
        // id, it carries Aucun rather than the UNIDENTIFIED text.
        assertTrue(body, body.contains("OS : Android 15 (SDK:35)") && body.contains("Application : Eprocom 1.1.1")
                && body.contains("Identifiant : " + id));
    }

    private void assertConditions(PreferenceScreen screen) {
        tap(screen, "consultation_inline_text");
        assertEquals("http://www.shop.example/CGV", shadowOf(app).getNextStartedActivity().getDataString());
        // From here on, an intent with no resolving activity fails to start, so the same tap must
        // show conditions_error.
        shadowOf(app).checkActivities(true);
        tap(screen, "consultation_inline_text");
        assertToast(R.string.conditions_error);
    }

    @Test
    public void showsVersionAndIdBelowTheTitledToolbar() {
        AboutActivity about = open(true);
        PreferenceScreen screen = about.getPreferenceScreen();
        assertEquals(app.getString(R.string.version_title), screen.getPreference(0).getTitle());
        assertEquals("1.1.1", screen.getPreference(1).getSummary());
        assertEquals(app.getString(R.string.userid_tilte), screen.getPreference(2).getTitle());
        assertEquals("a1b2c3", screen.getPreference(3).getTitle());
        // The list sits inside content_wrapper, which shows that the framework layout went below
        // the toolbar.
        assertSame(about.getListView(), about.findViewById(R.id.content_wrapper).findViewById(android.R.id.list));
        Toolbar bar = (Toolbar) about.findViewById(R.id.action_bar);
        assertEquals(app.getString(R.string.action_about), bar.getTitle());
        bar.getNavigationView().performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void tappingTheIdCopiesIt() {
        tap(open(true).getPreferenceScreen(), "userid_text");
        assertEquals("a1b2c3", clip());
        assertToast(R.string.id_to_clip_message);
    }

    @Test
    public void mailItemsOpenTheChooserOrSayNoMailApp() {
        PreferenceScreen screen = open(true).getPreferenceScreen();
        assertMail(screen, true, "a1b2c3");
        assertMail(screen, false, "a1b2c3");
        // With resolution checked there is no mail app, so tapping the client item shows
        // email_error instead.
        shadowOf(app).checkActivities(true);
        tap(screen, "mail_to_client_text");
        assertToast(R.string.email_error);
    }

    @Test
    public void conditionsOpenTheBrowserOrSayThereIsNone() {
        assertConditions(open(false).getPreferenceScreen());
    }

    @Test
    public void withoutAnIdTheCopyAndTheMailSayNone() {
        PreferenceScreen screen = open(false).getPreferenceScreen();
        tap(screen, "userid_text");
        // The clipboard gets the UNIDENTIFIED text, while the mail body checked next uses a
        // different placeholder.
        assertEquals(MainActivity.UNIDENTIFIED, clip());
        assertMail(screen, true, "Aucun");
    }

    private PreferenceScreen show(AboutActivity about, int i, int title) {
        ListView headers = about.getListView();
        assertEquals(app.getString(title), ((PreferenceActivity.Header) headers.getItemAtPosition(i)).getTitle(app.getResources()));
        headers.performItemClick(null, i, 0);
        // Idling runs the fragment transaction that the click posted, so the first fragment is the
        // one just shown.
        shadowOf(Looper.getMainLooper()).idle();
        return ((PreferenceFragment) about.getFragmentManager().getFragments().get(0)).getPreferenceScreen();
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void twoPaneHeadersOpenTheirFragments() {
        AboutActivity about = open(true);
        assertEquals(4, about.getListView().getCount());
        assertEquals("1.1.1", show(about, 0, R.string.version_title).findPreference("version_text").getSummary());
        assertEquals("a1b2c3", show(about, 1, R.string.userid_tilte).findPreference("userid_text").getTitle());
        PreferenceScreen contact = show(about, 2, R.string.contact_title);
        assertMail(contact, true, "a1b2c3");
        assertMail(contact, false, "a1b2c3");
        assertConditions(show(about, 3, R.string.conditions_title));
    }
}
