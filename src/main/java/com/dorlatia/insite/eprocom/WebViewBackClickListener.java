/*
 * Closes the web page screen by finishing WebViewActivity when its toolbar navigation icon is
 * clicked.
 */
package com.dorlatia.insite.eprocom;

import android.view.View;

class WebViewBackClickListener implements View.OnClickListener {
    final WebViewActivity activity;

    WebViewBackClickListener(WebViewActivity activity) {
        this.activity = activity;
    }

    final public void onClick(View v) {
        activity.finish();
    }
}
