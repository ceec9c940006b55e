/*
 * Checks the rules behind the notification list without going through taps. The tests cover how
 * the static NotificationRegistry keeps its unread counter and its list and map of items, how
 * NotifLoadTask advances DATE_DERNIERE_NOTIF and marks permanent items, and the expiry line the
 * detail screen adds. The helpers and dates are reused from NotificationListTest.
 */
package com.dorlatia.insite.eprocom;

import static com.dorlatia.insite.eprocom.NotificationListTest.*;
import static com.dorlatia.insite.eprocom.model.NotificationRegistry.*;
import static com.dorlatia.insite.eprocom.model.UserPreferences.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dorlatia.insite.eprocom.model.NotificationItem;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NotificationRulesTest extends AppTestBase {

    @Test
    public void registryCountsUnreadOnceAndKeepsPositionsAfterRemoval() {
        addNotification(item(1, "A", MARCH, NONE, false, false));
        addNotification(item(2, "B", MARCH, NONE, false, true));
        addNotification(item(3, "C", MARCH, NONE, false, false));
        // Each unread add bumps the counter: A and C give 2, and the read B adds nothing.
        assertEquals(2, getInteger("PREF_NOMBRE_NOTIFS_NON_LUES", -1));
        updateNotification(item(2, "B2", MARCH, NONE, false, true));
        updateNotification(item(3, "C2", MARCH, NONE, false, false));
        // Updating the read B2 leaves the count at 2; updating the unread C2 bumps it to 3.
        assertEquals(3, getInteger("PREF_NOMBRE_NOTIFS_NON_LUES", -1));

        removeById(1);
        updateNotification(item(3, "C3", MARCH, NONE, false, false));
        // After 1 is removed, the update to 3 replaces its entry in place rather than appending
        // it.
        assertEquals("[B2, C3]", notifications.toString());
        removeById(3);
        // Removing an id that is not there (9) changes nothing.
        removeById(9);
        assertEquals("[B2]", notifications.toString());
        assertEquals("[2]", notificationsById.keySet().toString());
    }

    static Integer load(NotifListActivity list) {
        // loadNotifications is called directly on the test thread, outside the AsyncTask. Idling
        // the main looper afterwards runs whatever UI work it posted. The result is a count, or
        // null.
        Integer count = new NotifLoadTask(list.fragment).loadNotifications();
        shadowOf(Looper.getMainLooper()).idle();
        return count;
    }

    @Test
    public void loadKeepsTheNewestDateAndFetchesAgainOnlyWhatIsNew() throws Exception {
        storeNotifications(line(1, "Maintenance", MARCH, NONE, true, true), line(2, "Bienvenue", "2026-02-01T10:00:00.000", NONE, false, true),
                line(3, "Ancienne", OLD, NONE, true, true));
        NotifListActivity list = list(new Intent(app, NotifListActivity.class));
        loaded(list);
        // Before DATE_DERNIERE_NOTIF is set, loading leaves the registry empty.
        assertEquals(0, notifications.size());

        setString("DATE_DERNIERE_NOTIF", JANUARY);
        // All three feed items are counted, including the one dated before JANUARY, and the stored
        // date advances to the newest feed date, MARCH.
        assertEquals(Integer.valueOf(3), load(list));
        assertEquals(MARCH, getString("DATE_DERNIERE_NOTIF", ""));
        assertTrue(getBoolean("PERMANENTS_RECUS", false));
        NotificationItem permanent = notificationsById.get("1"), other = notificationsById.get("2");
        assertTrue(permanent.isPermanent() && permanent.isFavorite());
        assertFalse(other.isPermanent() || other.isFavorite());

        for (NotificationItem item : notifications) {
            item.setRead(true);
        }
        // With every item read and nothing newer than MARCH, the load returns null.
        assertNull(load(list));
        storeNotifications(line(1, "Maintenance", MARCH, NONE, true, true), line(5, "Nouvelle", "2026-04-01T08:00:00.000", NONE, false, true));
        setInteger("NOMBRE_NOUVELLES_NOTIFS", 1);
        // Item 1, already known, keeps its read state, while the new item 5 arrives unread, and
        // the new-message counter is cleared.
        assertEquals(Integer.valueOf(1), load(list));
        assertEquals(0, getInteger("NOMBRE_NOUVELLES_NOTIFS", -1));
        assertTrue(notificationsById.get("1").isRead());
        assertFalse(notificationsById.get("5").isRead());
    }

    @Test
    public void detailShowsAnExpiryOnlyWhenThereIsOne() {
        addNotification(item(1, "Ancienne", JANUARY, "2020-01-01", false, false));
        addNotification(item(2, "Bienvenue", JANUARY, NONE, false, false));
        // An expiry date in the past gives "Expiré depuis le" with the date as dd/MM/yyyy, and
        // NONE leaves the text alone.
        assertEquals("Texte 1\nExpiré depuis le 01/01/2020", message("1"));
        assertEquals("Texte 2", message("2"));
    }

    String message(String id) {
        Intent intent = new Intent(app, NotifDetailActivity.class).putExtra("item_id", id);
        return text(Robolectric.buildActivity(NotifDetailActivity.class, intent).setup().get().findViewById(android.R.id.content), R.id.tv_Message);
    }
}
