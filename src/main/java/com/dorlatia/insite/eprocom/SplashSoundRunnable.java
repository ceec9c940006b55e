package com.dorlatia.insite.eprocom;

import android.media.MediaPlayer;

class SplashSoundRunnable implements Runnable, MediaPlayer.OnCompletionListener {
    final SplashScreenActivity activity;

    SplashSoundRunnable(SplashScreenActivity activity) {
        this.activity = activity;
    }

    /**
     * Started from onPostCreate on its own thread, 1250 ms after the animations start.
     */
    public void run() {
        MediaPlayer player = MediaPlayer.create(activity.getApplicationContext(), R.raw.sound_insite);
        player.setOnCompletionListener(this);
        player.start();

        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * The player is released once the sound has played.
     */
    public void onCompletion(MediaPlayer mp) {
        mp.release();
    }
}
