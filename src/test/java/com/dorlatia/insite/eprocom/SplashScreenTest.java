/*
 * Checks the splash screen under Robolectric. Each of its four images must run a translate
 * animation that is over once the screen shows. The sound must play only after about 1.2 seconds,
 * and only with NOTIFICATION_SOUND on. The screen must finish between about 3.5 and 6 seconds
 * unless its intent carries PleaseWait. Before each test, launch records every MediaPlayer shadow
 * created and keeps the intent MainActivity starts, which every splash copies.
 */
package com.dorlatia.insite.eprocom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.dorlatia.insite.eprocom.model.UserPreferences;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class SplashScreenTest extends AppTestBase {

    /**
     * Players are added from the create listener while waitFor reads the list, which a
     * copy-on-write list allows.
     */
    private final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
    private Intent start;

    @Before
    public void launch() {
        // MediaInfo(1500, 0) declares the raw sound as 1500 ms long with no preparation delay, so
        // a player given that URI can prepare and start at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.sound_insite),
                new ShadowMediaPlayer.MediaInfo(1500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        UserPreferences.setBoolean("NOTIFICATION_SOUND", true);
        // The intent MainActivity starts on launch becomes the template each splash controller
        // copies.
        start = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivity();
    }

    private ActivityController<SplashScreenActivity> controller() {
        // Each splash gets its own copy of start, so an extra put on start later reaches only
        // screens built after it.
        return Robolectric.buildActivity(SplashScreenActivity.class, new Intent(start));
    }

    @Test
    public void theFourImagesRunTheirAnimations() {
        // Stops short of visible(): each image must already hold its TranslateAnimation here, and
        // the loop after visible() shows the animations then run and end.
        ActivityController<SplashScreenActivity> splash = controller().create().start().postCreate(null).resume();
        int[] views = {R.id.ivlettre, R.id.ivcapsule, R.id.ivlettres, R.id.ivfleche};
        Animation[] running = new Animation[4];
        for (int i = 0; i < 4; i++) {
            running[i] = splash.get().findViewById(views[i]).getAnimation();
            assertTrue(running[i] instanceof TranslateAnimation);
        }
        splash.visible();
        for (int i = 0; i < 4; i++) {
            assertTrue(running[i].hasStarted() && running[i].hasEnded());
            // No animation left on the view shows each one finished and was cleared, not left
            // attached.
            assertNull(splash.get().findViewById(views[i]).getAnimation());
        }
    }

    @Test
    public void theSoundPlaysAfterADelayWhenOn() throws Exception {
        ActivityController<SplashScreenActivity> splash = controller().create().start().postCreate(null);
        // Taken before resume so the 1200 ms mark is counted from about when the sound is posted;
        // if 30 ms have passed since then, the next idleFor advances 1170 ms.
        long posted = SystemClock.uptimeMillis();
        splash.resume().visible();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        main.idleFor(Duration.ofMillis(posted + 1200 - SystemClock.uptimeMillis()));
        // At the 1200 ms mark no player may exist yet.
        assertTrue(players.isEmpty());
        long before = System.currentTimeMillis();
        main.idleFor(Duration.ofMillis(100));
        // Idling 100 ms of looper time must cost well under a second of real time, which holds
        // only if the main looper is not blocked while the sound is set up.
        assertTrue("the UI thread was held", System.currentTimeMillis() - before < 1000);
        // The first player must reach STARTED, which may happen after the looper idle, so this
        // polls.
        waitFor(() -> !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);

        UserPreferences.setBoolean("NOTIFICATION_SOUND", false);
        // A second splash with the preference off, idled 2000 ms, must add no player.
        controller().setup();
        main.idleFor(Duration.ofMillis(2000));
        assertEquals(1, players.size());
    }

    @Test
    public void theScreenClosesAfterItsDelayUnlessAskedToWait() throws Exception {
        UserPreferences.setBoolean("NOTIFICATION_SOUND", false);
        // Times are wall-clock because the checks below sleep the thread and never advance the
        // looper, so the screen must finish on its own.
        long t0 = System.currentTimeMillis();
        SplashScreenActivity closing = controller().setup().get();
        // Put on start after closing was built, so only staying sees PleaseWait.
        start.putExtra("PleaseWait", "true");
        SplashScreenActivity staying = controller().setup().get();
        long t1 = System.currentTimeMillis();
        // Sleeps until 3.5 s after t0; if setup took 200 ms it sleeps 3300 ms, and closing must
        // still be open then.
        Thread.sleep(Math.max(0, t0 + 3500 - System.currentTimeMillis()));
        assertFalse(closing.isFinishing());
        // Polls every 20 ms up to 6 s after t0, so a close anywhere between 3.5 and 6 s passes.
        while (!closing.isFinishing() && System.currentTimeMillis() < t0 + 6000) {
            Thread.sleep(20);
        }
        assertTrue(closing.isFinishing());
        // staying is checked 5 s after it was built, past the latest close allowed for closing.
        Thread.sleep(Math.max(0, t1 + 5000 - System.currentTimeMillis()));
        assertFalse(staying.isFinishing());
    }
}
