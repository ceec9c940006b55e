package com.dorlatia.insite.eprocom;

import android.media.MediaPlayer;

class SplashSoundRunnable implements Runnable {
    final SplashScreenActivity activity;

    SplashSoundRunnable(SplashScreenActivity activity) {
        this.activity = activity;
    }

    /**
     * Posted from onPostCreate, so it runs on the main thread 1250 ms after the animations start.
     */
    public void run() {
        MediaPlayer mP = MediaPlayer.create(activity.getApplicationContext(), R.raw.sound_insite);
        mP.start();

        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }
}
