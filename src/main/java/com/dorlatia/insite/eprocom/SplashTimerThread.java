/*
 * Waits up to splashDelay milliseconds on its own monitor, then finishes the splash activity if
 * finishOnTimeout is set.
 */
package com.dorlatia.insite.eprocom;

class SplashTimerThread extends Thread {
    final SplashScreenActivity activity;

    SplashTimerThread(SplashScreenActivity activity) {
        this.activity = activity;
    }

    public void run() {
        try {
            synchronized (this) {
                wait(activity.splashDelay);
            }
        } catch (InterruptedException ex) {
        } finally {
            // Because the check sits in finally, an interrupted wait reaches it too.
            if (activity.finishOnTimeout) {
                activity.finish();
            }
        }

    }
}
