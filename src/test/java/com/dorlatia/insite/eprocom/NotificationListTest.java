/*
 * Exercises the notification list and detail screens end to end. Notifications are seeded both as
 * stored rows in the Notifications table (keep) and as a fetched feed (storeNotifications with
 * line). The list activity then loads and merges them, and the tests check row order, bold titles,
 * stars, what is written back to the table, and which screen opens on a tap or a push. The helpers
 * are static so that NotificationRulesTest can reuse item, list, loaded, text and the date
 * constants. Loading runs on an AsyncTask, so the tests either wait for the progress bar to
 * disappear or hold the executor and run it by hand.
 */
package com.dorlatia.insite.eprocom;

import static com.dorlatia.insite.eprocom.model.UserPreferences.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.dorlatia.insite.eprocom.database.DatabaseHelper;
import com.dorlatia.insite.eprocom.database.NotificationDataSource;
import com.dorlatia.insite.eprocom.model.NotificationItem;
import com.dorlatia.insite.eprocom.model.NotificationRegistry;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class NotificationListTest extends AppTestBase {

    /**
     * The dates sort OLD < JANUARY < MARCH. NONE is passed as the expiry when a notification has
     * none, and the detail screen then shows no expiry line.
     */
    static final String NONE = "0001-01-01", OLD = "2025-06-01T08:00:00.000", JANUARY = "2026-01-05T09:00:00.000",
            MARCH = "2026-03-02T14:30:00.000";

    /**
     * permanent is copied into favorite, so in every item built here the star follows the
     * permanent flag.
     */
    static NotificationItem item(int id, String title, String date, String expires, boolean permanent, boolean read) {
        NotificationItem item = new NotificationItem(title, "Texte " + id, date);
        item.setServerId(id);
        item.setExpirationDateTime(expires);
        item.setPermanent(permanent);
        item.setFavorite(permanent);
        item.setRead(read);
        return item;
    }

    /** Stores notifications as an earlier load left them. */
    void keep(NotificationItem... items) {
        // The data source is opened and closed here, so the activity later opens the database on
        // its own.
        NotificationDataSource db = new NotificationDataSource(app);
        db.open();
        for (NotificationItem item : items) {
            db.insert(item);
        }
        db.close();
    }

    /** "serverId:read" of the stored notifications, or null. */
    String stored() {
        DatabaseHelper helper = new DatabaseHelper(app);
        // group_concat over rows sorted by _idserver yields text such as "1:0,2:0,3:1", where lu
        // is the read flag. An empty table yields SQL NULL, which comes back as null.
        String rows = DatabaseUtils.stringForQuery(helper.getReadableDatabase(),
                "select group_concat(_idserver || ':' || lu) from (select * from Notifications order by _idserver)", null);
        helper.close();
        return rows;
    }

    static NotifListActivity list(Intent intent) {
        return Robolectric.buildActivity(NotifListActivity.class, intent).setup().get();
    }

    Intent listIntent() {
        return new Intent(app, NotifListActivity.class);
    }

    static void loaded(NotifListActivity list) throws InterruptedException {
        // The fragment hides its progress bar when a load ends, so that state marks the list as
        // loaded.
        waitFor(() -> list.fragment.progressBar.getVisibility() == View.GONE);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String star(View view) {
        // The drawable's source resource tells the star apart: favoriteicon gives ★,
        // favoritedisabledicon gives ☆, and anything else gives ?.
        int res = shadowOf(((ImageView) view.findViewById(R.id.favoriteIcon)).getDrawable()).getCreatedFromResId();
        return res == R.drawable.favoriteicon ? "★" : res == R.drawable.favoritedisabledicon ? "☆" : "?";
    }

    /** Each row as "title[* when bold] date time star". */
    static String rows(NotifListActivity list) {
        ListView view = list.fragment.getListView();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < view.getCount(); i++) {
            // A fresh row view is built for every position through the adapter, so every row is
            // checked whether or not it is on screen.
            View row = view.getAdapter().getView(i, null, view);
            Typeface face = ((TextView) row.findViewById(R.id.notifTitle)).getTypeface();
            // A bold title gets "*"; in these tests the unread rows are the bold ones.
            rows.add(text(row, R.id.notifTitle) + (face != null && face.getStyle() == Typeface.BOLD ? "*" : "") + " "
                    + text(row, R.id.notifDate) + " " + text(row, R.id.notifHeure) + " " + star(row));
        }
        return rows.toString();
    }

    @Test
    public void buttonListsStoredAndFetchedNotificationsNewestFirst() throws Exception {
        keep(item(3, "Ancienne", OLD, NONE, false, true));
        storeNotifications(line(1, "Bienvenue", JANUARY, NONE, true, true), line(2, "Maintenance", MARCH, "2030-12-31", false, true));
        // The last fetch date is set before both feed dates, so both feed items count as new.
        setString("DATE_DERNIERE_NOTIF", "2025-12-01T00:00:00.000");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.notifButton).performClick();
        List<Runnable> held = new ArrayList<Runnable>();
        // Background work is captured into held instead of running. This has to happen before the
        // list is built, because its load starts during setup.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        NotifListActivity list = list(shadowOf(main).getNextStartedActivity());
        assertEquals(View.VISIBLE, list.fragment.progressBar.getVisibility());
        // Mid-load, only the stored row is shown.
        assertEquals("[Ancienne 01/06/2025 08:00:00 ☆]", rows(list));

        // The rows, sent oldest first, are drawn before the load ends, as a frame would.
        new ArrayList<Runnable>(held).forEach(Runnable::run);
        ListView view = list.fragment.getListView();
        // Main-looper tasks are run one at a time until all three rows have been delivered.
        while (view.getCount() < 3) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Measuring and laying out the ListView makes it create child views, which the getChildAt
        // loop below reads.
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, list.fragment.progressBar.getVisibility());
        // The rows are sorted newest first: March, then January, then June 2025. Both fetched rows
        // are unread and so bold, and Bienvenue is permanent and so starred.
        assertEquals("[Maintenance* 02/03/2026 14:30:00 ☆, Bienvenue* 05/01/2026 09:00:00 ★, Ancienne 01/06/2025 08:00:00 ☆]",
                rows(list));
        // The fetched items are stored unread (0), while the kept item keeps its read flag (1).
        assertEquals("1:0,2:0,3:1", stored());

        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < view.getChildCount(); i++) {
            shown.add(text(view.getChildAt(i), R.id.notifTitle));
        }
        assertEquals("[Maintenance, Bienvenue, Ancienne]", shown.toString());
        view.performItemClick(view.getChildAt(0), 0, 0);
        // Position 0 is Maintenance, so the detail screen gets its server id "2".
        assertEquals("2", shadowOf(list).getNextStartedActivity().getStringExtra("item_id"));
    }

    @Test
    public void inactiveNotificationsLeaveTheListAndTheDatabase() throws Exception {
        keep(item(1, "Un", OLD, NONE, false, true), item(2, "Deux", JANUARY, NONE, false, true),
                item(3, "Trois", MARCH, NONE, false, true));
        String april = "2026-04-01T08:00:00.000";
        // Items 3 and 1, already stored, come back in the feed with these values; as asserted
        // below they leave both the list and the table, while 2, absent from the feed, stays.
        storeNotifications(line(3, "Trois", april, NONE, false, false), line(1, "Un", april, NONE, false, false));
        setString("DATE_DERNIERE_NOTIF", MARCH);
        NotifListActivity list = list(listIntent());
        loaded(list);
        assertEquals("[Deux 05/01/2026 09:00:00 ☆]", rows(list));
        assertEquals("2:1", stored());
    }

    @Test
    public void tappingARowOpensTheNotificationAndReadsIt() throws Exception {
        NotificationItem maintenance = item(2, "Maintenance", MARCH, "2030-12-31", true, false);
        // The reception time is set apart from the sent date, so the detail screen shows two
        // different times.
        maintenance.setReceptionDateTime("2026-03-02T14:31:05.000");
        keep(maintenance, item(1, "Bienvenue", JANUARY, NONE, false, false));
        NotifListActivity list = list(listIntent());
        loaded(list);
        ListView view = list.fragment.getListView();
        // Sorting puts Maintenance, dated March, at position 0, although it was inserted first.
        view.performItemClick(view.getAdapter().getView(0, null, view), 0, 0);

        View detail = Robolectric.buildActivity(NotifDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get()
                .findViewById(android.R.id.content);
        String shown = star(detail);
        for (int id : new int[] {R.id.tv_Title, R.id.tv_notifDateEnvoi, R.id.tv_notifHeureEnvoi, R.id.tv_notifDateRecu,
                R.id.tv_notifHeureRecu, R.id.tv_Message, R.id.tv_link}) {
            shown += "|" + text(detail, id);
        }
        // Because the expiry is a real date rather than NONE, the message gains a second line,
        // "Expire le 31/12/2030".
        assertEquals("★|Maintenance|02/03/2026|14:30:00|02/03/2026|14:31:05|Texte 2\nExpire le 31/12/2030|En savoir plus...", shown);
        assertEquals("http://www.vendor.example", ((TextView) detail.findViewById(R.id.tv_link)).getUrls()[0].getURL());

        // After the detail screen opened Maintenance, it is marked read in the list (no longer
        // bold) and in the table, which leaves one unread notification.
        assertEquals("[Maintenance 02/03/2026 14:30:00 ★, Bienvenue* 05/01/2026 09:00:00 ☆]", rows(list));
        assertEquals("1:0,2:1", stored());
        assertEquals(1, getInteger("PREF_NOMBRE_NOTIFS_NON_LUES", 0));
    }

    @Test
    public void toolbarNavigationClosesEachScreen() {
        Intent detail = new Intent(app, NotifDetailActivity.class).putExtra("item_id", "1");
        for (Activity activity : new Activity[] {list(listIntent()), Robolectric.buildActivity(NotifDetailActivity.class, detail).setup().get()}) {
            // The first child of the action bar is its navigation ImageButton. performClick
            // returns true only if a click listener ran.
            View navigation = ((ViewGroup) activity.findViewById(R.id.action_bar)).getChildAt(0);
            assertTrue(navigation instanceof ImageButton && navigation.performClick());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void pushedNotificationOpensOnceTheListIsLoaded() throws Exception {
        storeNotifications(line(4, "Alerte", MARCH, NONE, false, true));
        setString("DATE_DERNIERE_NOTIF", JANUARY);
        // This extra pair makes MainActivity open the list with IdNotif 4 at launch.
        Intent push = new Intent(app, MainActivity.class).putExtra("Command", "PushInSide").putExtra("IdNotif", "4");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, push).setup().get();
        NotifListActivity list = list(listOpenedBy(main));
        loaded(list);
        // Once loaded, the list itself opens the pushed notification and marks it read.
        assertEquals("4", shadowOf(list).getNextStartedActivity().getStringExtra("item_id"));
        assertTrue(NotificationRegistry.notificationsById.get("4").isRead());

        NotifListActivity unknown = list(listIntent().putExtra("IdNotif", "99"));
        loaded(unknown);
        // An id that is not in the list opens nothing.
        assertNull(shadowOf(unknown).getNextStartedActivity());
    }

    @Test
    public void offlineTheStoredListStillShows() throws Exception {
        keep(item(1, "Bienvenue", JANUARY, NONE, true, false));
        storeNotifications(line(2, "Maintenance", MARCH, NONE, false, true));
        setString("DATE_DERNIERE_NOTIF", JANUARY);
        offline();
        NotifListActivity list = list(listIntent());
        // Advancing the looper by 300 ms lets the failed fetch finish. The stored row still shows,
        // and the feed item is never added.
        runFor(300);
        assertEquals(app.getString(R.string.Network_Unavailable), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, list.fragment.progressBar.getVisibility());
        assertEquals("[Bienvenue* 05/01/2026 09:00:00 ★]", rows(list));
    }

    @Test
    public void newDatabaseVersionDropsNotificationsAndCounters() {
        keep(item(1, "Bienvenue", JANUARY, NONE, true, false));
        DatabaseHelper helper = new DatabaseHelper(app);
        // The stored schema version is set to 6, so the next open by the list must clear the table
        // and reset the counters below.
        helper.getWritableDatabase().setVersion(6);
        helper.close();
        setBoolean("PERMANENTS_RECUS", true);
        setInteger("NOMBRE_NOUVELLES_NOTIFS", 3);
        setInteger("PREF_NOMBRE_NOTIFS_NON_LUES", 2);
        setString("DATE_DERNIERE_NOTIF", JANUARY);
        NotifListActivity list = list(listIntent());
        assertEquals(0, list.fragment.getListView().getCount());
        assertNull(stored());
        // The expected text ends in a space followed by an empty string, because
        // DATE_DERNIERE_NOTIF is reset to empty.
        assertEquals("false 0 0 ", getBoolean("PERMANENTS_RECUS", true) + " " + getInteger("NOMBRE_NOUVELLES_NOTIFS", -1) + " "
                + getInteger("PREF_NOMBRE_NOTIFS_NON_LUES", -1) + " " + getString("DATE_DERNIERE_NOTIF", "?"));
    }
}
