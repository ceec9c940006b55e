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

// Client de page web affichant une barre de chargement lors du téléchargement
// de la page si la connexion est assez lente pour le permettre
class PageWebViewClient extends WebViewClient
{
    final MainActivity activity;
    final CircleProgressBar progressBar;

    PageWebViewClient(MainActivity activity, CircleProgressBar progressBar)
    {
        this.activity = activity;
        this.progressBar = progressBar;
    }

    /**
     * Runs the bar to 100 and hides it 1500 ms later. releaseMemory is called right away, before
     * that delayed hide.
     */
    @Override
    public void onPageFinished(WebView view, String url)
    {
        super.onPageFinished(view, url);

        Log.d(getClass().getName(), "onPageFinished(" + url + ")");

        // Anime la fin du chargement de la page dans la barre
        progressBar.setProgressWithAnimation(100f);
        // new Handler() binds to the calling thread's looper, so the hide runs on the same UI
        // thread as this callback.
        new Handler().postDelayed( new DelayedHideBarRunnable(this), 1500 );
        progressBar.releaseMemory();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        // Every page start shows the bar at 10%; ProgressChromeClient then moves it forward.
        super.onPageStarted(view, url, favicon);

        Log.d(getClass().getName(), "onPageStarted(" + url + ")");

        // Commence le chargement en affichant la barre avec une animation
        progressBar.setProgress(10f);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description,
                                String failingUrl)
    {
        // Any load error shows the network toast whatever errorCode is, then replaces the page
        // with an inline notice.
        Log.d(getClass().getName(), "onReceivedError(errorCode=" + errorCode
                + ", failingUrl=" + failingUrl
                + ", description=" + description + ")");

        // S'il y a eu une erreur lors du chargement, on affiche un message...
        Toast.makeText(activity.getApplicationContext(), R.string.Network_Unavailable, Toast.LENGTH_LONG).show();
        // ...et on recharge la page pour afficher le message depuis le contenu HTML
        progressBar.setProgress(0f);
        String AccessDeniedHTML = "<html>\n" +
                "    <head>\n" +
                "        <meta name=\"viewport\" content=\"width=device-width, user-scalable=no\">\n" +
                "        <meta charset=\"utf-8\" />\n" +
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
        // The notice is loaded as UTF-8 data, matching its meta charset and its accented text.
        view.loadDataWithBaseURL(null, AccessDeniedHTML, "text/html", "utf-8", null );
    }

    /**
     * Every certificate error ends in cancel; no path here calls proceed, so the resource is never
     * loaded.
     */
    @Override
    public void onReceivedSslError(WebView view,
                                   SslErrorHandler handler,
                                   SslError errorCertificate)
    {
        // Pour éviter l'accès au élément externes dont le certificat SSL ne
        // serait pas valide, on capture l'erreur SSL en populant un message d'erreur
        // indiquant le type d'erreur qui s'est produit...
        super.onReceivedSslError(view, handler, errorCertificate);
        // Only the primary error is named; other errors on the same certificate are not listed.
        StringBuilder message = new StringBuilder("SSL Error: ");
        switch ( errorCertificate.getPrimaryError() )
        {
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

            // Any primary error code other than the four above lands here.
            default:
                message.append("Unknown Error.");
                break;
        }
        // ... et on l'affiche au travers d'un Toast
        Toast.makeText(activity.getApplicationContext(), message.toString(), Toast.LENGTH_LONG).show();
        // On arrête le navigateur
        handler.cancel();
    }

    /**
     * Returning false lets the WebView load the URL itself, while true stops the navigation. Links
     * are therefore followed only when connected; offline taps show the toast and stay on the
     * current page.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        Log.d(getClass().getName(), "shouldOverrideUrlLoading(" + url + ")");

        boolean canContinue;

        // Vérifier qu'il y a un réseau local joignable et que l'appareil
        // est connecté
        ConnectivityManager connMgr = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if(networkInfo != null && networkInfo.isConnected())
        {
            // False means not overridden, so the WebView goes on loading the link.
            canContinue = false;
        }
        else
        {
            // S'il n'y a pas de réseau local joignable ou que l'appareil
            // n'est pas connecté, on affiche un message d'erreur
            Toast.makeText(activity.getApplicationContext(),
                    R.string.Network_Unavailable,
                    Toast.LENGTH_LONG).show();
            // True means the link is treated as handled, so nothing is loaded.
            canContinue = true;
        }

        return canContinue;
    }
}
