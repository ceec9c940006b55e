/*
 * Drives MainActivity under Robolectric to check its WebView portal, the page-load progress
 * circle, load and certificate error notices, links and bar buttons that work only online, hiding
 * the button bar while scrolling, menu routing, the splash launch and the device identity. Each
 * test builds a fresh activity through launch() and then reads the WebView through its Robolectric
 * shadow. The shadow records loaded URLs and counts goBack and reload calls without running a
 * browser. The looper clock, the network state and the app context are driven through runFor,
 * offline and app, which the class inherits.
 */
package com.dorlatia.insite.eprocom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorlatia.insite.eprocom.model.UserPreferences;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class MainActivityTest extends AppTestBase {

    private MainActivity launch() {
        // setup() takes the activity through create, start, resume and visible, so the WebView,
        // its client and the button bar exist and are laid out before any test reads them.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static ShadowWebView web(MainActivity activity) {
        // The shadow records each loadUrl, loadDataWithBaseURL, goBack and reload call, which the
        // assertions read back.
        return shadowOf((WebView) activity.findViewById(R.id.webView));
    }

    @Test
    public void launchLoadsThePortalWithTheProgressCircle() throws Exception {
        // The preference is written before launch so the activity already sees this URL on its
        // first load.
        UserPreferences.setString("WEBSITE", "https://portal.example/Home");
        MainActivity activity = launch();
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        assertEquals("https://portal.example/Home", web(activity).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        View circle = activity.findViewById(R.id.circle_progressBar);
        WebViewClient client = web(activity).getWebViewClient();
        // The circle is forced to GONE first, so the next assertion can only pass if onPageStarted
        // shows it.
        circle.setVisibility(View.GONE);
        client.onPageStarted(webView, "https://portal.example/Home", null);
        assertEquals(View.VISIBLE, circle.getVisibility());
        client.onPageFinished(webView, "https://portal.example/Home");
        // The circle is still shown right after onPageFinished and is gone once 1600 ms of looper
        // time have passed, so it is hidden on a delay shorter than that.
        assertEquals(View.VISIBLE, circle.getVisibility());
        runFor(1600);
        assertEquals(View.GONE, circle.getVisibility());
    }

    @Test
    public void loadAndCertificateErrorsShowTheirNotices() {
        MainActivity activity = launch();
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        WebViewClient client = web(activity).getWebViewClient();
        // -2 is the value of WebViewClient.ERROR_HOST_LOOKUP. The client answers with a toast and
        // with an HTML page loaded through loadDataWithBaseURL that carries the French notice.
        client.onReceivedError(webView, -2, "host lookup", "https://notify-portal.example/InSite");
        assertEquals(app.getString(R.string.Network_Unavailable), ShadowToast.getTextOfLatestToast());
        assertTrue(web(activity).getLastLoadDataWithBaseURL().data.contains("Le service demandé est indisponible."));

        // A one-element array lets the anonymous handler set a flag that the test reads
        // afterwards, because inner classes may only capture effectively final locals.
        boolean[] cancelled = {false};
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        };
        // A null certificate is enough here, because the primary error SSL_EXPIRED chooses the
        // toast text, and the handler must end up cancelled rather than allowed to proceed.
        client.onReceivedSslError(webView, handler, new SslError(SslError.SSL_EXPIRED, (SslCertificate) null));
        assertEquals("SSL Error: Expired Certificate.", ShadowToast.getTextOfLatestToast());
        assertTrue(cancelled[0]);
    }

    @Test
    public void linksAndBarButtonsWorkOnlyOnline() {
        MainActivity activity = launch();
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        WebViewClient client = web(activity).getWebViewClient();
        // Online, false means the WebView follows the link itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://notify-portal.example/InSite?page=a"));
        // Recording this page gives the later assertions a last loaded URL to compare against.
        webView.loadUrl("https://notify-portal.example/InSite?page=a");
        activity.findViewById(R.id.homeButton).performClick();
        assertEquals(MainActivity.websiteUrl, web(activity).getLastLoadedUrl());
        // The shadow is given a history so that the back button has a page to return to.
        web(activity).setCanGoBack(true);
        activity.findViewById(R.id.backButton).performClick();
        assertEquals(1, web(activity).getGoBackInvocations());
        activity.findViewById(R.id.refreshButton).performClick();
        assertEquals(1, web(activity).getReloadInvocations());

        offline();
        webView.loadUrl("https://notify-portal.example/InSite?page=a");
        // Offline, true means the navigation is swallowed.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://notify-portal.example/InSite?page=b"));
        // The reset drops the toast that the blocked link showed, so only the three button toasts
        // are counted below.
        ShadowToast.reset();
        activity.findViewById(R.id.homeButton).performClick();
        activity.findViewById(R.id.backButton).performClick();
        activity.findViewById(R.id.refreshButton).performClick();
        // None of the three buttons reached the WebView: the last URL is still the page loaded
        // above, and goBack and reload stay at 1 from the online phase.
        assertEquals("https://notify-portal.example/InSite?page=a", web(activity).getLastLoadedUrl());
        assertEquals(1, web(activity).getGoBackInvocations());
        assertEquals(1, web(activity).getReloadInvocations());
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.Network_Unavailable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scrollingUpHidesTheBarAndDownBringsItBackInOneGesture() throws Exception {
        MainActivity activity = launch();
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        // The bar height is known only because setup() laid the activity out. For example, with a
        // 100 px bar, progress must read 480 below.
        int bar = activity.buttonsLayout.getHeight();
        // The gesture starts at y = 380. The moves below go 376, 372 … 352 and then rise again
        // without an ACTION_UP, so everything stays one gesture.
        touch(webView, MotionEvent.ACTION_DOWN, 380);
        // Moves 16 ms apart, as a finger sends them: up to 350, then down to 380 + bar + 5.
        for (float y = 376; y >= 350; y -= 4) {
            touch(webView, MotionEvent.ACTION_MOVE, y);
        }
        assertFalse(activity.buttonsVisible);
        assertEquals(380 + bar, activity.progress, 0);
        // The moves rise from 360 in steps of 11 until they pass 385 + bar, which is 5 px beyond
        // 380 + bar, still in the same gesture.
        for (float y = 360; y <= 385 + bar; y += 11) {
            touch(webView, MotionEvent.ACTION_MOVE, y);
        }
        // The extra 400 ms lets the bar's return finish, so translationY settles at 0.
        runFor(400);
        assertTrue(activity.buttonsVisible);
        assertEquals(0, activity.buttonsLayout.getTranslationY(), 0.1);
        assertEquals(380, activity.progress, 0);
        // Lifting the finger ends the gesture and puts progress back to 0.
        touch(webView, MotionEvent.ACTION_UP, 0);
        assertEquals(0, activity.progress, 0);
    }

    private static void touch(View view, int action, float y) {
        // Each event uses the current uptime as both its down time and its event time, with x
        // fixed at 100.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100, y, 0));
        // Advancing the main looper 16 ms after each event spaces the events like a finger stream
        // and runs any posted animation frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    @Test
    public void menuOpensSettingsAboutAndPortalPages() {
        MainActivity activity = launch();
        // launch() always starts the splash screen, so that intent is drained first to make the
        // next one come from the menu.
        shadowOf(activity).getNextStartedActivity();
        // pages[i][0] is the page key that menu item items[i] must pass. The two arrays are paired
        // by index, so they need the same order and length.
        String[][] pages = {{"userprofil"}, {"userexperience"}, {"siteclient"}, {"conditions"}};
        int[] items = {R.id.action_userprofil, R.id.action_userexperience, R.id.action_siteclient, R.id.action_conditions};
        for (int i = 0; i < items.length; i++) {
            shadowOf(activity).clickMenuItem(items[i]);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(pages[i][0], intent.getStringExtra("WebSite"));
        }
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.action_about);
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void launchShowsTheSplashScreen() {
        MainActivity activity = launch();
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void identityComesFromTheDeviceAndTheManifest() {
        launch();
        // With no ANDROID_ID in the secure settings, androidId stays UNIDENTIFIED and nothing is
        // stored, so the default "Aucun" comes back.
        assertEquals(MainActivity.UNIDENTIFIED, MainActivity.androidId);
        assertEquals("Aucun", UserPreferences.getString("ANDROID_ID", "Aucun"));

        // androidId is static, so the second launch has to overwrite the value left by the first.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        launch();
        assertEquals("a1b2c3", MainActivity.androidId);
        assertEquals("a1b2c3", UserPreferences.getString("ANDROID_ID", ""));
        // The version name is read from the app's package info.
        assertEquals("1.1.1", MainActivity.getVersionName(app));
    }
}
