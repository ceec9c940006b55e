/*
 * Checks MainActivity's notification sync and WebServiceClient against the base class's test
 * server and against canned loopback servers. Launching must register the device's push token
 * under client Eprocom, store a server time on first run, and show the number of new notifications
 * in the badge. Permanent notifications are counted only until PERMANENTS_RECUS is set. Offline or
 * with the server stopped, the screen must stay up, store no date and keep the badge hidden. The
 * last two tests serve fixed bodies to check how WebServiceClient reads answers and which failure
 * value each call returns.
 */
package com.dorlatia.insite.eprocom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.dorlatia.insite.eprocom.model.UserPreferences;
import com.dorlatia.insite.eprocom.model.WebServiceClient;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SyncTest extends AppTestBase {

    /**
     * OLD and NEW fall before and after the 2026-01-01 date stored in
     * countStartsAtTheStoredDateAndLeavesPermanentsOnceReceived. They use the same
     * yyyy-MM-ddTHH:mm:ss.SSS form the stored date is checked against.
     */
    private static final String OLD = "2025-01-01T08:00:00.000";
    private static final String NEW = "2026-06-01T08:00:00.000";

    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static TextView badge(MainActivity activity) {
        return (TextView) activity.findViewById(R.id.notifBadge);
    }

    @Test
    public void launchRegistersThePushToken() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        launch();
        waitFor(() -> server.token("Eprocom", "device-1") != null);
        // The token the server keeps for Eprocom and device-1 must equal REGISTRATION_ID, so
        // registration sends ANDROID_ID as the user id.
        assertEquals(UserPreferences.getString("REGISTRATION_ID", ""), server.token("Eprocom", "device-1"));
    }

    @Test
    public void firstLaunchStoresTheServerTimeThenCountsThePermanents() throws Exception {
        storeNotifications(line(1, "Permanente", OLD, "0001-01-01", true, true), line(2, "Ancienne", OLD, "0001-01-01", false, true));
        MainActivity activity = launch();
        waitFor(() -> badge(activity).getVisibility() == View.VISIBLE);
        // The stored date must be a full timestamp with milliseconds, the form the server time
        // takes.
        assertTrue(UserPreferences.getString("DATE_DERNIERE_NOTIF", "").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}"));
        // Of the two stored lines, the expected 1 is the permanent one only.
        assertEquals(1, UserPreferences.getInteger("NOMBRE_NOUVELLES_NOTIFS", -1));
        assertEquals("1", badge(activity).getText().toString());
    }

    @Test
    public void countStartsAtTheStoredDateAndLeavesPermanentsOnceReceived() throws Exception {
        storeNotifications(line(1, "Permanente", OLD, "0001-01-01", true, true), line(2, "Nouvelle", NEW, "0001-01-01", false, true),
                line(3, "Nouvelle aussi", NEW, "0001-01-01", false, false));
        // With the date between OLD and NEW and permanents already received, the count of 2 is
        // both NEW lines, whatever their last flag, and the OLD permanent is left out.
        UserPreferences.setString("DATE_DERNIERE_NOTIF", "2026-01-01T00:00:00.000");
        UserPreferences.setBoolean("PERMANENTS_RECUS", true);
        MainActivity activity = launch();
        waitFor(() -> badge(activity).getVisibility() == View.VISIBLE);
        assertEquals("2", badge(activity).getText().toString());

        // With only the OLD permanent left in the store, a new sync finds nothing, must hide the
        // badge and must store 0.
        storeNotifications(line(1, "Permanente", OLD, "0001-01-01", true, true));
        activity.syncNotifications();
        waitFor(() -> badge(activity).getVisibility() == View.GONE);
        assertEquals(0, UserPreferences.getInteger("NOMBRE_NOUVELLES_NOTIFS", -1));
    }

    @Test
    public void offlineTheTasksShowTheNetworkToastAndFetchNothing() throws Exception {
        storeNotifications(line(1, "Permanente", OLD, "0001-01-01", true, true));
        offline();
        MainActivity activity = launch();
        // After offline(), launching must show the network toast and store no server date.
        runFor(500);
        assertEquals(app.getString(R.string.Network_Unavailable), ShadowToast.getTextOfLatestToast());
        assertEquals("", UserPreferences.getString("DATE_DERNIERE_NOTIF", ""));
        // A date is set by hand so this sync runs as on a later launch; it too must show exactly
        // one toast and count nothing.
        UserPreferences.setString("DATE_DERNIERE_NOTIF", OLD);
        ShadowToast.reset();
        activity.syncNotifications();
        runFor(500);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(0, UserPreferences.getInteger("NOMBRE_NOUVELLES_NOTIFS", 0));
        assertEquals(View.GONE, badge(activity).getVisibility());
    }

    @Test
    public void aServerDownLeavesTheAppRunningWithoutADate() throws Exception {
        // With the server stopped, the activity must not finish, store a date or show the badge.
        server.stop();
        MainActivity activity = launch();
        runFor(1000);
        assertFalse(activity.isFinishing());
        assertEquals("", UserPreferences.getString("DATE_DERNIERE_NOTIF", ""));
        assertEquals(View.GONE, badge(activity).getVisibility());
    }

    /** Answers every request with the given body. */
    private static String serve(String body) throws Exception {
        // Port 0 lets the system pick a free port, read back from getAddress to build the URL.
        HttpServer canned = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        canned.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        canned.start();
        String url = "http://127.0.0.1:" + canned.getAddress().getPort() + "/";
        // Each client is then built new after serve, so its calls go to this canned server.
        UserPreferences.setString("WEBSERVICE", url);
        return url;
    }

    private static final String DECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

    /**
     * Wraps a body in a SOAP envelope behind an XML declaration. The first canned answer in
     * badAnswersGiveTheFailureValues leaves the declaration out, and getServerTime must give null
     * for it.
     */
    private static String envelope(String body) {
        return DECLARATION + "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"s\"><SOAP-ENV:Body>" + body + "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
    }

    @Test
    public void badAnswersGiveTheFailureValues() throws Exception {
        server.stop();
        WebServiceClient client = new WebServiceClient();
        // With nothing listening, each call gives its failure value: -1 for the count, null for
        // the time and the list, and false for the registration.
        assertEquals(-1, client.countNotifications("Eprocom", OLD, true));
        assertNull(client.getServerTime());
        assertFalse(client.registerToken("Eprocom", "d", "t"));
        assertNull(client.getNotifications("Eprocom", OLD, true));

        serve("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"s\"><SOAP-ENV:Body><GetTimeServerResult>" + NEW + "</GetTimeServerResult></SOAP-ENV:Body></SOAP-ENV:Envelope>");
        assertNull("no XML declaration", new WebServiceClient().getServerTime());
        // A well-formed envelope without the expected result elements must also give -1 and null.
        serve(envelope("<Other>3</Other>"));
        assertEquals("no result element", -1, new WebServiceClient().countNotifications("Eprocom", OLD, true));
        assertNull(new WebServiceClient().getServerTime());
        // A count that is not a number gives -1. A registration result of "true" gives false,
        // while the next test shows that "1" gives true.
        serve(envelope("<CountNotifsNewsResult>trois</CountNotifsNewsResult><RegisterTokenResult>true</RegisterTokenResult>"));
        assertEquals(-1, new WebServiceClient().countNotifications("Eprocom", OLD, true));
        assertFalse(new WebServiceClient().registerToken("Eprocom", "d", "t"));
    }

    @Test
    public void answersAreReadFromTheirResultElements() throws Exception {
        // One body holds every result element, so each call picks out its own. The two
        // GetNotificationsResult elements become two maps.
        serve(envelope("<CountNotifsNewsResult>4</CountNotifsNewsResult><GetTimeServerResult>" + NEW + "</GetTimeServerResult>"
                + "<RegisterTokenResult>1</RegisterTokenResult>"
                + "<GetNotificationsResult><sId>7</sId><sTitre>A &amp; B</sTitre><bActif>true</bActif></GetNotificationsResult>"
                + "<GetNotificationsResult><sId>8</sId></GetNotificationsResult>"));
        WebServiceClient client = new WebServiceClient();
        assertEquals(4, client.countNotifications("Eprocom", OLD, false));
        assertEquals(NEW, client.getServerTime());
        assertTrue(client.registerToken("Eprocom", "d", "t"));
        ArrayList<Map<String, String>> list = client.getNotifications("Eprocom", OLD, false);
        assertEquals(2, list.size());
        // Entities are decoded: "A &amp; B" reads back as "A & B".
        assertEquals("A & B", list.get(0).get("sTitre"));
        assertEquals("true", list.get(0).get("bActif"));
        // The second entry holds only sId and still becomes a map in the list.
        assertEquals("8", list.get(1).get("sId"));
        assertNotNull(list.get(1));
    }
}
