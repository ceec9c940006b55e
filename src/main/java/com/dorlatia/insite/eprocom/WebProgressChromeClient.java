/*
 * Passes WebView load progress, from 0 to 100, to the circular progress bar.
 */
package com.dorlatia.insite.eprocom;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dorlatia.insite.eprocom.model.CircleProgressBar;

class WebProgressChromeClient extends WebChromeClient {
    final WebViewActivity activity;
    final CircleProgressBar progressBar;

    WebProgressChromeClient(WebViewActivity activity, CircleProgressBar progressBar) {
        this.activity = activity;
        this.progressBar = progressBar;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // A restart at 0 jumps straight down; any other value animates from the current value, so
        // an update from 40 to 70 moves smoothly instead of jumping.
        if (newProgress == 0) {
            progressBar.setProgress(0f);
        } else {
            progressBar.setProgressWithAnimation(newProgress);
        }
        super.onProgressChanged(view, newProgress);
    }
}
