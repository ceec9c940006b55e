/*
 * Resets and hides the shared progress bar; WebViewStateClient posts this 1500 ms after a page
 * finishes in time.
 */
package com.dorlatia.insite.eprocom;

import android.view.View;

class HideProgressRunnable implements Runnable {
    final WebViewStateClient client;

    HideProgressRunnable(WebViewStateClient client) {
        this.client = client;
    }

    public void run() {
        client.progressBar.reset();
        client.progressBar.setVisibility(View.GONE);
    }
}
