/*
 * Simulates push messages arriving through the GCM broadcast and runs the GcmIntentService that
 * the receiver starts. The tests then check the system notification it posts, the
 * NOMBRE_NOUVELLES_NOTIFS counter, and how tapping the notification reaches MainActivity and the
 * notification list. The @Before method turns on message alerts, vibration and light, sets a
 * ringtone URI and sets the counter to 2, so every expectation starts from those values.
 */
package com.dorlatia.insite.eprocom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;

import com.dorlatia.insite.eprocom.model.UserPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

public class PushTest extends AppTestBase {

    @Before
    public void settings() {
        UserPreferences.setBoolean("NOTIFICATIONS_NEW_MESSAGE", true);
        UserPreferences.setBoolean("NOTIFICATION_VIBRATE", true);
        UserPreferences.setBoolean("NOTIFICATION_LED", true);
        UserPreferences.setString("NOTIFICATION_RINGTONE", "content://media/ding");
        UserPreferences.setInteger("NOMBRE_NOUVELLES_NOTIFS", 2);
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Broadcasts a push as the push service does, then runs the service the receiver started. */
    private void push(String... extras) throws Exception {
        // The broadcast uses the GCM receive action with the app package as its category.
        Intent broadcast = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
        // Extras come as key and value pairs, so an odd count runs past the end of the array.
        for (int i = 0; i < extras.length; i += 2) {
            broadcast.putExtra(extras[i], extras[i + 1]);
        }
        app.sendBroadcast(broadcast);
        // Idling delivers the broadcast. The receiver then starts the service, and the wake lock
        // it took is asserted held.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Robolectric does not run started services by itself, so the service is built from the
        // started intent and given one start command.
        Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1);
        // The wake lock being released marks the service as finished.
        waitFor(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    private void message(String content, String... more) throws Exception {
        // The content extra carries the notification payload, such as "IdNotif=42;;", and any
        // further pairs are appended after it.
        List<String> extras = new ArrayList<>(Arrays.asList("WX_PROP_TITRE", "Titre", "WX_PROP_MESSAGE", "Message",
                "WX_PROP_TEXTEDEROULANT", "Détails", "WX_PROP_CONTENU", content));
        extras.addAll(Arrays.asList(more));
        push(extras.toArray(new String[0]));
    }

    @Test
    public void aMessageShowsANotification() throws Exception {
        message("IdNotif=42;;");
        // The notification is posted under the id taken from IdNotif, 42 here.
        Notification n = notifications().getNotification(42);
        assertEquals("Titre", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Message", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Détails", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals("Détails", n.tickerText.toString());
        assertEquals(R.mipmap.logo, n.getSmallIcon().getResId());
        assertEquals(Uri.parse("content://media/ding"), n.sound);
        assertArrayEquals(new long[] {1000, 200, 100, 80, 100, 80}, n.vibrate);
        assertArrayEquals(new int[] {0xFFFFC151, 300, 900}, new int[] {n.ledARGB, n.ledOnMS, n.ledOffMS});
        // Each shown message adds one to the counter: 2 becomes 3.
        assertEquals(3, (int) UserPreferences.getInteger("NOMBRE_NOUVELLES_NOTIFS", 0));
    }

    @Test
    public void vibrationAndLightOffLeaveThemOut() throws Exception {
        UserPreferences.setBoolean("NOTIFICATION_VIBRATE", false);
        UserPreferences.setBoolean("NOTIFICATION_LED", false);
        message("IdNotif=42;;");
        Notification n = notifications().getNotification(42);
        // With vibration and light off, no pattern is set and the three light values stay 0.
        assertNull(n.vibrate);
        assertArrayEquals(new int[] {0, 0, 0}, new int[] {n.ledARGB, n.ledOnMS, n.ledOffMS});
    }

    @Test
    public void anAdminPushTargetsNoNotification() throws Exception {
        message("AdminPUSH");
        // An admin push is posted under id 0, and the intent it opens on a tap carries neither
        // Command nor IdNotif.
        Intent tap = shadowOf(notifications().getNotification(0).contentIntent).getSavedIntent();
        assertFalse(tap.hasExtra("Command"));
        assertFalse(tap.hasExtra("IdNotif"));
    }

    @Test
    public void resetsDeletionsAndSendErrorsPostNothing() throws Exception {
        message("IdNotif=42;;", "CMD", "RST_FULL");
        push("message_type", "deleted_messages", "total_deleted", "3");
        push("message_type", "send_error", "error", "SERVICE_NOT_AVAILABLE");
        assertEquals(0, notifications().size());
        // None of these three pushes posts a notification, and the counter stays at its @Before
        // value of 2.
        assertEquals(2, (int) UserPreferences.getInteger("NOMBRE_NOUVELLES_NOTIFS", 0));
    }

    @Test
    public void newMessagesSwitchedOffInTheSettingsPostNothing() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CheckBoxPreference box = (CheckBoxPreference) settings.findPreference("notifications_new_message");
        // Clicking the box in the settings screen turns NOTIFICATIONS_NEW_MESSAGE off.
        box.performClick(settings.getPreferenceScreen());
        assertFalse(box.isChecked());
        message("IdNotif=42;;");
        assertEquals(0, notifications().size());
        assertEquals(2, (int) UserPreferences.getInteger("NOMBRE_NOUVELLES_NOTIFS", 0));
    }

    private Intent tap(int id) throws Exception {
        // Firing the notification's PendingIntent records the activity it starts, which is then
        // read back.
        notifications().getNotification(id).contentIntent.send();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void tappingTheNotificationOpensItInTheList() throws Exception {
        storeNotifications(line(42, "Titre", "2030-01-01T00:00:00.000", "2031-01-01", false, true));
        UserPreferences.setString("DATE_DERNIERE_NOTIF", "2020-01-01T00:00:00.000");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // MainActivity's own load sets the counter to 1 before the push arrives; the push then
        // makes it 2.
        waitFor(() -> UserPreferences.getInteger("NOMBRE_NOUVELLES_NOTIFS", 0) == 1);
        message("IdNotif=42;;");
        assertEquals(2, (int) UserPreferences.getInteger("NOMBRE_NOUVELLES_NOTIFS", 0));

        Intent tap = tap(42);
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // The tap carries FLAG_ACTIVITY_SINGLE_TOP, so a running MainActivity gets it through
        // newIntent rather than as a new instance.
        assertTrue((tap.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        controller.newIntent(tap);
        assertEquals("42", listOpenedBy(controller.get()).getStringExtra("IdNotif"));
        // Opening the list for the tapped notification takes one off the counter.
        assertEquals(1, (int) UserPreferences.getInteger("NOMBRE_NOUVELLES_NOTIFS", 0));
    }

    @Test
    public void tappingItWhileTheAppIsClosedOpensItOnLaunch() throws Exception {
        UserPreferences.setString("DATE_DERNIERE_NOTIF", "2020-01-01T00:00:00.000");
        message("IdNotif=42;;");
        // Launching MainActivity straight from the tap opens the list with IdNotif 42, and the
        // counter ends at 0.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap(42)).setup().get();
        assertEquals("42", listOpenedBy(main).getStringExtra("IdNotif"));
        assertEquals(0, (int) UserPreferences.getInteger("NOMBRE_NOUVELLES_NOTIFS", 0));
    }
}
