/*
 * Hosts the portal in a WebView whose page and progress callbacks drive a circular progress bar,
 * above a bottom bar of buttons that animateButtons moves; hideButtons and revealButtons flip
 * buttonsVisible at once and post the move after a delay. onCreate reads the device id and portal
 * address into static fields, opens the splash screen on top, keeps the id of any push that
 * launched it and starts the token and notification tasks. The badge shows the new-notification
 * count kept in UserPreferences. A push id waits in pendingNotifId until fetchNotifications opens
 * the list on it.
 */
package com.dorlatia.insite.eprocom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlatia.insite.eprocom.model.CircleProgressBar;
import com.dorlatia.insite.eprocom.model.UserPreferences;
import com.google.android.gms.iid.InstanceID;

/**
 * Launcher: browses the portal in a WebView with a bottom bar of buttons, registers the push
 * token and keeps the count of new notifications on the notifications button.
 */
public class MainActivity extends Activity {

    public static final String UNIDENTIFIED = "Non identifié";
    static final String DEFAULT_WEBSITE = "https://notify-portal.example/InSite";
    /** Client name sent to the web service. */
    public static String appName = "Eprocom";
    /**
     * Stays UNIDENTIFIED when the platform gives no ANDROID_ID; the test setup resets it to that
     * value before each test.
     */
    public static String androidId = UNIDENTIFIED;
    /**
     * Replaced from the WEBSITE preference in onCreate and again in every onResume, falling back
     * to DEFAULT_WEBSITE.
     */
    public static String websiteUrl = DEFAULT_WEBSITE;

    Context context;
    InstanceID instanceId;
    String registrationId;
    String senderId = "000000000000";

    /** Reference Y of the finger, read and shifted by ToolbarScrollTouchListener. */
    float progress = 0;
    boolean buttonsVisible = true;
    boolean available = false;
    LinearLayout buttonsLayout;
    private TextView notifBadge;
    /**
     * Created with the activity on the main thread, so the delayed bar runnables run on that
     * thread.
     */
    private final Handler handler = new Handler();
    /** Notification id of a push, opened in the list once the count is fresh. */
    String pendingNotifId;

    /**
     * Returns the installed package's version name, or an empty string if the package manager
     * cannot find this package.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before the static UserPreferences calls below, as the other activities and the
        // test setup also do.
        new UserPreferences(this);
        context = getApplicationContext();
        setContentView(R.layout.activity_main);

        // A null id leaves androidId at UNIDENTIFIED and stores nothing, so any earlier stored
        // ANDROID_ID stays in place.
        String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null) {
            androidId = id;
            UserPreferences.setString("ANDROID_ID", id);
        }
        websiteUrl = UserPreferences.getString("WEBSITE", DEFAULT_WEBSITE);

        CircleProgressBar progressBar = (CircleProgressBar) findViewById(R.id.circle_progressBar);
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.setWebViewClient(new PageWebViewClient(this, progressBar));
        webView.setWebChromeClient(new ProgressChromeClient(this, progressBar));
        webView.setOnTouchListener(new ToolbarScrollTouchListener(this));
        webView.getSettings().setJavaScriptEnabled(true);
        // The page loaded here is the address known at creation; onResume only refreshes
        // websiteUrl and does not reload.
        webView.loadUrl(websiteUrl);

        buttonsLayout = (LinearLayout) findViewById(R.id.buttonsLayout);
        findViewById(R.id.homeButton).setOnClickListener(new HomeButtonClickListener(this));
        findViewById(R.id.backButton).setOnClickListener(new BackButtonClickListener(this));
        findViewById(R.id.nextButton).setOnClickListener(new NextButtonClickListener(this));
        findViewById(R.id.refreshButton).setOnClickListener(new RefreshButtonClickListener(this));
        findViewById(R.id.notifButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, NotifListActivity.class));
            }
        });
        notifBadge = (TextView) findViewById(R.id.notifBadge);

        // The splash screen goes on top while this activity keeps running underneath; tests drain
        // this intent before reading later ones.
        startActivity(new Intent(this, SplashScreenActivity.class));
        // Read before the tasks start, so pendingNotifId is already set when the app is launched
        // from a push.
        readPush(getIntent());
        new RegisterTokenTask(this).execute();
        new LoadLastNotifDateTask(this).execute();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only a push intent triggers a sync; any other new intent does nothing beyond the
        // superclass call.
        if (readPush(intent)) {
            syncNotifications();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The settings screen may have changed the portal address.
        websiteUrl = UserPreferences.getString("WEBSITE", DEFAULT_WEBSITE);
        updateNotifBadge();
    }

    /** Keeps the notification id of a push intent (GcmIntentService). */
    private boolean readPush(Intent intent) {
        // Command must equal PushInSide; IdNotif may still be absent, which leaves pendingNotifId
        // null so that nothing opens later.
        if (intent != null && "PushInSide".equals(intent.getStringExtra("Command"))) {
            pendingNotifId = intent.getStringExtra("IdNotif");
            return true;
        }
        return false;
    }

    public void sendRegistrationToServer(Context context, String token) {
        // Keeps the token only in UserPreferences, under REGISTRATION_ID.
        UserPreferences.setString("REGISTRATION_ID", token);
    }

    public void syncNotifications() {
        new CheckNewNotifsTask(this).execute();
    }

    public void updateNotifBadge() {
        // Example: a stored count of 3 shows "3" with the badge visible; 0, or a negative count,
        // hides the badge.
        int count = UserPreferences.getInteger("NOMBRE_NOUVELLES_NOTIFS", 0);
        notifBadge.setText(String.valueOf(count));
        notifBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    /** The list fetches through NotifLoadTask; a pushed notification is opened there. */
    public void fetchNotifications() {
        // The id is cleared before the list starts, so a second call opens nothing until another
        // push arrives.
        if (pendingNotifId != null) {
            Intent intent = new Intent(this, NotifListActivity.class);
            intent.putExtra("IdNotif", pendingNotifId);
            pendingNotifId = null;
            startActivity(intent);
        }
    }

    public void animateButtons(boolean show) {
        // Moving down by the bar's own height, e.g. 120 px for a 120 px tall bar, pushes it out
        // below its resting place; 0 puts it back. The move takes 200 ms.
        buttonsLayout.animate().translationY(show ? 0 : buttonsLayout.getHeight()).setDuration(200);
    }

    /** The state switches when asked, so the moves before the animation shift the reference once. */
    public void hideButtons(int delay) {
        // The flag flips at once, while the runnable only runs after delay milliseconds on
        // handler.
        buttonsVisible = false;
        handler.postDelayed(new CollapseBarRunnable(this), delay);
    }

    public void revealButtons(int delay) {
        buttonsVisible = true;
        handler.postDelayed(new ExpandBarRunnable(this), delay);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The four WebView pages differ only in the WebSite extra; an unknown id goes to the
        // superclass, whose result is returned.
        int id = item.getItemId();
        Intent intent;
        if (id == R.id.action_settings) {
            intent = new Intent(this, SettingsActivity.class);
        } else if (id == R.id.action_about) {
            intent = new Intent(this, AboutActivity.class);
        } else if (id == R.id.action_userprofil) {
            intent = new Intent(this, WebViewActivity.class).putExtra("WebSite", "userprofil");
        } else if (id == R.id.action_userexperience) {
            intent = new Intent(this, WebViewActivity.class).putExtra("WebSite", "userexperience");
        } else if (id == R.id.action_siteclient) {
            intent = new Intent(this, WebViewActivity.class).putExtra("WebSite", "siteclient");
        } else if (id == R.id.action_conditions) {
            intent = new Intent(this, WebViewActivity.class).putExtra("WebSite", "conditions");
        } else {
            return super.onOptionsItemSelected(item);
        }
        startActivity(intent);
        return true;
    }
}
