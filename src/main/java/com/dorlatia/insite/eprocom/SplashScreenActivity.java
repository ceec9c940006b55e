/*
 * Shows an animated splash screen, starts a timer thread that may close it, and plays a sound
 * shortly after the animations begin. onCreate uses the launch extras to decide whether the timer
 * closes the activity. SplashTimerThread reads that flag and splashDelay from this object.
 * onPostCreate runs after onCreate, once the layout is set, so the four image views can be found
 * and animated there.
 */
package com.dorlatia.insite.eprocom;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.dorlatia.insite.eprocom.model.UserPreferences;

public class SplashScreenActivity extends Activity {

    Animation
            flecheAnimation,
            lettresAnimation,
            capsuleAnimation,
            letterAnimation;
    /**
     * The number of milliseconds SplashTimerThread waits before it may finish the activity.
     */
    protected int splashDelay = 4500;
    private Thread splashThread;
    /**
     * Read by SplashTimerThread; it is set in onCreate before that thread starts.
     */
    boolean finishOnTimeout = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        Bundle bundle = getIntent().getExtras();
        // Only a PleaseWait extra equal to "true" keeps the splash open after the delay. No
        // extras, no key or any other value lets the timer close it.
        if (bundle != null) {
            String pleaseWait = bundle.getString("PleaseWait");
            if (pleaseWait == null) {
                finishOnTimeout = true;
            } else if (pleaseWait.equals("true")) {
                finishOnTimeout = false;
            } else {
                finishOnTimeout = true;
            }
        } else {
            finishOnTimeout = true;
        }

        // The thread is started after the flag is set, so starting it makes the decided value
        // visible to it.
        splashThread = new SplashTimerThread(this);
        splashThread.start();

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // On va chercher les animations
        letterAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_lettrei);
        ImageView ivlettre = (ImageView) findViewById(R.id.ivlettre);

        capsuleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_capsule);
        ImageView ivcapsule = (ImageView) findViewById(R.id.ivcapsule);

        lettresAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_lettres);
        ImageView ivlettres = (ImageView) findViewById(R.id.ivlettres);

        flecheAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_fleche);
        ImageView ivfleche = (ImageView) findViewById(R.id.ivfleche);

        // On applique les animations
        ivlettre.startAnimation(letterAnimation);
        ivcapsule.startAnimation(capsuleAnimation);
        ivlettres.startAnimation(lettresAnimation);
        ivfleche.startAnimation(flecheAnimation);

        // Sound defaults to on when the preference was never stored. It starts 1250 ms after the
        // animations are launched, on a thread of its own, so its wait leaves the UI thread free.
        if (UserPreferences.getBoolean("NOTIFICATION_SOUND", true)) {
            UserPreferences.getString("NOTIFICATION_RINGTONE", "content://settings/system/notification_sound");

            Handler handler = new Handler();
            // The Handler posts to this thread's looper; after 1250 ms it starts the thread that
            // was already built here.
            handler.postDelayed(new Thread(new SplashSoundRunnable(this))::start, 1250);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
