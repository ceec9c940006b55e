package com.dorlatia.insite.eprocom;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;

import com.dorlatia.insite.eprocom.model.NotificationRegistry;
import com.dorlatia.insite.eprocom.model.UserPreferences;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import webservice.NotificationServer;

/**
 * Runs each test against the web-service replacement on a local port, with a fresh store file,
 * the endpoint setting pointing at it and the static app state reset.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;
    protected NotificationServer server;
    protected File store;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        store = File.createTempFile("notifications", ".tsv");
        store.deleteOnExit();
        server = new NotificationServer(store, 0);
        new UserPreferences(app);
        UserPreferences.setString("WEBSERVICE", server.url());
        NotificationRegistry.clearAll();
        MainActivity.androidId = MainActivity.UNIDENTIFIED;
    }

    /** Lets the app's background tasks end first: they write to the shared UserPreferences. */
    @After
    public void stopServer() throws InterruptedException {
        CountDownLatch drained = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        drained.await(10, TimeUnit.SECONDS);
        server.stop();
    }

    /** Writes the store: one notification a line, fields as in NotificationServer. */
    protected void storeNotifications(String... lines) throws Exception {
        Files.write(store.toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
    }

    protected static String line(int id, String title, String modified, String expires, boolean permanent, boolean active) {
        return String.join("\t", "Eprocom", String.valueOf(id), title, "Texte " + id, modified, modified, expires,
                String.valueOf(permanent), String.valueOf(active));
    }

    protected void offline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Runs the main looper (and lets background tasks run) until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The intent MainActivity starts for the notification list (started intents come newest first). */
    protected static Intent listOpenedBy(MainActivity main) throws Exception {
        List<Intent> lists = new ArrayList<>();
        waitFor(() -> {
            Intent i = shadowOf(main).getNextStartedActivity();
            if (i != null && i.getComponent().getClassName().equals(NotifListActivity.class.getName())) {
                lists.add(i);
            }
            return !lists.isEmpty();
        });
        return lists.get(0);
    }

    protected static void runFor(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
