/*
 * Advances a CircleProgressBar's frame from 1 through 8 and back to 1, repainting it and reposting
 * itself every 125 ms on the view's handler.
 */
package com.dorlatia.insite.eprocom.model;

class FrameTicker implements Runnable {
    final CircleProgressBar progressBar;

    FrameTicker(CircleProgressBar cpb) {
        this.progressBar = cpb;
    }

    @Override
    public void run() {
        progressBar.invalidate();
        progressBar.frame++;
        if (progressBar.frame == 9)
            progressBar.frame = 1;
        progressBar.handler.postDelayed(progressBar.frameTicker, 125);
    }
}
