/*
 * Checks WebViewActivity. Each menu item of MainActivity must open the portal with its page
 * parameter under its own title. The "other" WebSite extra must open the portal root with no
 * title, and an intent without a WebSite extra must finish. The tests then call the activity's
 * WebViewStateClient and chrome client by hand to check the progress circle, the load timeout, the
 * error notices and the navigation button. Last, the circle's frame ticker must come off its
 * handler once the screen is destroyed.
 */
package com.dorlatia.insite.eprocom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.widget.Toolbar;

import com.dorlatia.insite.eprocom.model.CircleProgressBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class WebViewActivityTest extends AppTestBase {

    /**
     * The URL the activity is expected to load; page intents add ?page=<name> to it.
     */
    private static final String PORTAL = "https://notify-portal.example/InSite";

    private static WebViewActivity open(Intent intent) {
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    /**
     * Goes through MainActivity's menu so the intent is the one the app builds. The first
     * getNextStartedActivity drops the activity MainActivity starts at launch, so the second
     * returns the one the click started.
     */
    private static WebViewActivity open(int item) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).getNextStartedActivity();
        shadowOf(main).clickMenuItem(item);
        return open(shadowOf(main).getNextStartedActivity());
    }

    private static Toolbar bar(WebViewActivity page) {
        return (Toolbar) page.findViewById(R.id.action_bar);
    }

    private static CircleProgressBar circle(WebViewActivity page) {
        return (CircleProgressBar) page.findViewById(R.id.circle_progressBar);
    }

    private static WebViewStateClient client(WebViewActivity page) {
        return (WebViewStateClient) shadowOf(page.webView).getWebViewClient();
    }

    @Test
    public void menuPagesOpenUnderTheirTitles() {
        int[] items = {R.id.action_userprofil, R.id.action_userexperience, R.id.action_siteclient, R.id.action_conditions};
        String[] pages = {"userprofil", "userexperience", "siteclient", "conditions"};
        // The siteclient item is expected under the demandetest title, so items, pages and titles
        // must stay in the same order.
        int[] titles = {R.string.title_webview_userprofil, R.string.title_webview_userexperience,
                R.string.title_webview_demandetest, R.string.title_webview_conditions};
        for (int i = 0; i < 4; i++) {
            WebViewActivity page = open(items[i]);
            assertEquals(PORTAL + "?page=" + pages[i], shadowOf(page.webView).getLastLoadedUrl());
            assertEquals(app.getString(titles[i]), bar(page).getTitle());
        }
    }

    @Test
    public void otherPageOpensThePortalRootAndNoPageCloses() {
        Intent intent = new Intent(app, WebViewActivity.class);
        WebViewActivity page = open(new Intent(intent).putExtra("WebSite", "other"));
        assertEquals(PORTAL, shadowOf(page.webView).getLastLoadedUrl());
        // The other page loads the bare portal URL with no query and leaves the toolbar title
        // empty.
        assertEquals("", bar(page).getTitle());
        // An intent with an unrelated extra, or with none, must finish at once.
        assertTrue(open(new Intent(intent).putExtra("Other", "x")).isFinishing());
        assertTrue(open(intent).isFinishing());
    }

    @Test
    public void progressCircleShowsFollowsAndHidesAfterTheLoad() throws Exception {
        WebViewActivity page = open(R.id.action_userprofil);
        CircleProgressBar circle = circle(page);
        // Hidden by hand so the next check proves that onPageStarted shows it.
        circle.setVisibility(View.GONE);
        client(page).onPageStarted(page.webView, PORTAL, null);
        assertEquals(View.VISIBLE, circle.getVisibility());
        shadowOf(page.webView).getWebChromeClient().onProgressChanged(page.webView, 60);
        // The circle follows the progress over time, not at once: it must reach 60 after 1600 ms
        // of runFor.
        runFor(1600);
        assertEquals(60, circle.getProgress(), 0.1);
        client(page).onPageFinished(page.webView, PORTAL);
        // Right after onPageFinished the circle is still shown; it must go within the next 2000
        // ms.
        assertEquals(View.VISIBLE, circle.getVisibility());
        runFor(2000);
        assertEquals(View.GONE, circle.getVisibility());
    }

    @Test
    public void slowPageIsStoppedAndLoadErrorsShowTheirNotices() throws Exception {
        WebViewActivity page = open(R.id.action_userprofil);
        WebViewStateClient client = client(page);
        client.onPageStarted(page.webView, PORTAL, null);
        // The load is left unfinished until the client's timedOut flag is set. onPageFinished
        // after that must hide the circle and show the server-unavailable toast.
        waitFor(() -> client.timedOut);
        client.onPageFinished(page.webView, PORTAL);
        assertEquals(View.GONE, circle(page).getVisibility());
        assertEquals(app.getString(R.string.Server_Unavailable), ShadowToast.getTextOfLatestToast());

        // -2 is WebViewClient.ERROR_HOST_LOOKUP, which must give the network toast.
        client.onReceivedError(page.webView, -2, "host lookup", PORTAL);
        assertEquals(app.getString(R.string.Network_Unavailable), ShadowToast.getTextOfLatestToast());
        // An untrusted-certificate error must load an HTML notice through loadDataWithBaseURL.
        client.onReceivedSslError(page.webView, new SslErrorHandler(), new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null));
        assertTrue(shadowOf(page.webView).getLastLoadDataWithBaseURL().data.contains("Le service demandé est indisponible."));
    }

    @Test
    public void pageFinishedInTimeIsNotTimedOutLater() throws Exception {
        WebViewActivity page = open(R.id.action_userprofil);
        client(page).onPageStarted(page.webView, PORTAL, null);
        client(page).onPageFinished(page.webView, PORTAL);
        // Sleeps 3300 ms, taken as past the timeout, then runs what the main looper has due. A
        // load that finished in time must not time out late, so the circle must still show for a
        // new load.
        Thread.sleep(3300);
        shadowOf(Looper.getMainLooper()).idle();
        client(page).onPageStarted(page.webView, PORTAL, null);
        client(page).onPageFinished(page.webView, PORTAL);
        assertEquals(View.VISIBLE, circle(page).getVisibility());
    }

    @Test
    public void navigationClosesTheScreen() {
        WebViewActivity page = open(R.id.action_conditions);
        // The toolbar's navigation button must close the screen.
        bar(page).getNavigationView().performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void closedScreenStopsItsCircle() {
        ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app, WebViewActivity.class).putExtra("WebSite", "other")).setup();
        // Reads CircleProgressBar's private handler and frameTicker by reflection, so renaming
        // those fields breaks this test.
        Handler handler = ReflectionHelpers.getField(circle(page.get()), "handler");
        Runnable ticker = ReflectionHelpers.getField(circle(page.get()), "frameTicker");
        assertTrue(handler.hasCallbacks(ticker));
        // Pausing, stopping and destroying the screen must take the ticker off the handler.
        page.pause().stop().destroy();
        assertFalse(handler.hasCallbacks(ticker));
    }
}
