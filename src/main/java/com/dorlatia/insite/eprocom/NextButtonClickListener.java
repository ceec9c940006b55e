package com.dorlatia.insite.eprocom;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

// Listener de l'action du bouton de la barre d'outils principale
// "Suivant" du navigateur web
class NextButtonClickListener implements View.OnClickListener
{
    final MainActivity activity;

    NextButtonClickListener(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        Log.d(getClass().getName(), "onClick(nextButton)");

        // Fetched on each click; a missing WebView makes the click do nothing.
        WebView mainWebView = (WebView) activity.findViewById(R.id.webView);

        ConnectivityManager connMgr = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // Navigation happens only with an active, connected network; otherwise only the toast
        // appears.
        if(networkInfo != null && networkInfo.isConnected())
        {
            if (null != mainWebView)
            {
                // At the newest history entry canGoForward is false and nothing happens.
                if (mainWebView.canGoForward())
                {
                    mainWebView.goForward();
                }
            }
        }
        else
        {
            // S'il n'y a pas de réseau local joignable ou que l'appareil
            // n'est pas connecté, on affiche un message d'erreur
            Toast.makeText(activity.getApplicationContext(),
                    R.string.Network_Unavailable,
                    Toast.LENGTH_LONG).show();
        }
    }
}
