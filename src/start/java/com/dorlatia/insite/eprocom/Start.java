/*
 * Runs as a plain program: main runs the single Robolectric test through JUnit, prints the failure
 * traces and exits with 0 on success and 1 otherwise. The test starts a NotificationServer on the
 * stub file and points the WEBSERVICE setting at it. It then builds whatever activity the manifest
 * launches, so it follows any change of launcher. After about six seconds it prints the visible
 * texts and the started activities and draws the window into target/screen.png.
 */
package com.dorlatia.insite.eprocom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlatia.insite.eprocom.model.UserPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import webservice.NotificationServer;

/**
 * Starts the app the way its host does: Robolectric launches the manifest's launcher activity,
 * with the web-service replacement (stubs/) on a local port and the endpoint setting pointing at
 * it, runs the main looper for some seconds, prints the texts on the screen and writes a PNG.
 * Run with `mvn -q test-compile exec:java`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * Relative to the working directory; mkdirs below creates target if it is missing.
     */
    static final File SCREEN = new File("target/screen.png");

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        NotificationServer server = new NotificationServer(new File("stubs/notifications.tsv"), 0);
        System.out.println("Web service replacement: " + server.url());
        Application app = RuntimeEnvironment.getApplication();
        new UserPreferences(app);
        UserPreferences.setString("WEBSERVICE", server.url());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Each of the 60 rounds sleeps 100 ms of real time, giving background threads time to run,
        // and advances the paused main looper by 100 ms, so messages posted with delays of up to
        // about 6 s run.
        for (int i = 0; i < 60; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        System.out.println("Screen of " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + "):");
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        Intent started;
        // Drains the started intents one by one until null is returned; the first one printed is
        // the newest.
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            System.out.println("Started: " + started.getComponent().getShortClassName());
        }
        // The decor view gets its size from the layout done in setup; a zero width or height would
        // make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        SCREEN.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(SCREEN)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG of the window: " + SCREEN.getAbsolutePath());
        server.stop();
    }

    private static void printTexts(View view) {
        // A view that is not visible, whether GONE or INVISIBLE, skips its whole subtree, and
        // empty texts are not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
