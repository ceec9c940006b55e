package com.dorlatia.insite.eprocom;

import android.os.AsyncTask;

class TimeoutTask extends AsyncTask {
    final WebViewStateClient client;

    TimeoutTask(WebViewStateClient client) {
        this.client = client;
    }

    /**
     * Returns true after about 3000 ms, even when interrupted. A page finished before then cancels
     * the task, so only a page still loading gets timedOut set and stopLoading called.
     */
    protected Boolean waitBeforeTimeout(Void... voids) {

        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Runs on the UI thread, where the WebView may be touched.
     */
    protected void onTimeoutResult(Boolean result) {
        if (result) {
            client.timedOut = true;
            client.activity.webView.stopLoading();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return waitBeforeTimeout((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onTimeoutResult((Boolean) result);
    }
}
