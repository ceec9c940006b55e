/*
 * Tracks each page load in the WebView. When a page starts it shows the progress bar and starts a
 * TimeoutTask. When the page finishes it hides the bar after a short delay, or, if the timeout
 * fired, hides it at once and shows a server-unavailable toast. timedOut and timeout are shared
 * with TimeoutTask, and onPageStarted must run before onPageFinished because it creates the task
 * that onPageFinished cancels. Load errors, certificate errors and navigation while offline each
 * end in a toast or a local notice page.
 */
package com.dorlatia.insite.eprocom;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslError;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.dorlatia.insite.eprocom.model.CircleProgressBar;

class WebViewStateClient extends WebViewClient {
    /**
     * Set by TimeoutTask when a load runs past its wait; onPageFinished clears it after reporting
     * the timeout.
     */
    boolean timedOut = false;
    TimeoutTask timeout;

    final WebViewActivity activity;
    final CircleProgressBar progressBar;

    WebViewStateClient(WebViewActivity activity, CircleProgressBar progressBar) {
        this.activity = activity;
        this.progressBar = progressBar;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        Log.d(this.getClass().getName(), "onPageFinished(" + url + ")");

        // A page finished in time is not stopped by its timeout.
        timeout.cancel(true);
        // The bar fills to 100 even on a timed-out load; the branch below then resets it.
        progressBar.setProgressWithAnimation(100f);

        // After a timeout the bar is cleared at once and the flag is reset, so the next load
        // starts clean.
        if (timedOut) {
            timedOut = false;
            progressBar.reset();
            progressBar.setVisibility(View.GONE);
            Toast.makeText(activity.getApplicationContext(), R.string.Server_Unavailable, Toast.LENGTH_LONG).show();
        } else {
            Handler handler = new Handler();
            // The 1500 ms delay gives the fill animation time to show before HideProgressRunnable
            // hides the bar.
            handler.postDelayed(new HideProgressRunnable(this), 1500);
        }

        progressBar.releaseMemory();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        Log.d(this.getClass().getName(), "onPageStarted(" + url + ")");

        progressBar.setProgress(10f);
        progressBar.setVisibility(View.VISIBLE);

        // A new task is created for each page start; it calls stopLoading if the page has not
        // finished within its wait.
        timeout = new TimeoutTask(this);
        timeout.execute(new Void[0]);

    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

        Log.d(this.getClass().getName(), "onReceivedError(" + description + ")");

        Toast.makeText(activity.getApplicationContext(), R.string.Network_Unavailable, Toast.LENGTH_LONG).show();
        // The bar is set back to 0 but is not hidden here.
        progressBar.setProgress(0f);

    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);

        StringBuilder message = new StringBuilder("SSL Error: ");
        String charset = "utf-8";
        final String HTML = "<html>\n" +
                "    <head>\n" +
                "        <meta name=\"viewport\" content=\"width=device-width, user-scalable=no\">\n" +
                "        <meta charset=\"" + charset + "\" />\n" +
                "        <style>\n" +
                "            p {\n" +
                "                font-size: 1.2em;\n" +
                "                font-family: Helvetica;\n" +
                "                text-align: center;\n" +
                "            }\n" +
                "        </style>\n" +
                "    </head>\n" +
                "    <body>\n" +
                "        <p><br />Le service demandé est indisponible.<br />Vérifiez la qualité de votre connexion Internet.</p>\n" +
                "    </body>\n" +
                "</html>";

        switch (error.getPrimaryError()) {
            case SslError.SSL_NOTYETVALID:
                message.append("Certificate Not Yet Valid.");
                break;
            case SslError.SSL_EXPIRED:
                message.append("Expired Certificate.");
                break;
            case SslError.SSL_IDMISMATCH:
                message.append("Hostname Mismatch.");
                break;
            case SslError.SSL_UNTRUSTED:
                message.append("Untrusted Certificate Authority.");
                break;
            default:
                message.append("Unknown Error.");
                break;
        }

        // Replaces the page with a local notice saying the service is unavailable; with a null
        // base URL the notice loads as about:blank.
        view.loadDataWithBaseURL(null, HTML, "text/html", "utf-8", null);
        // Cancelling the handler rejects the certificate, so the failing page does not load.
        handler.cancel();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.d(this.getClass().getName(), "shouldOverrideUrlLoading(" + url + ")");

        ConnectivityManager connMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // Returning false lets the WebView load the link itself; returning true blocks it while
        // offline, after a toast.
        if (networkInfo != null && networkInfo.isConnected()) {
            return false;
        } else {
            Toast.makeText(activity.getApplicationContext(), R.string.Network_Unavailable, Toast.LENGTH_LONG).show();
            return true;
        }
    }
}
