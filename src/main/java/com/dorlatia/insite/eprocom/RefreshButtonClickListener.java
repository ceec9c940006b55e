package com.dorlatia.insite.eprocom;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

// Listener de l'action du bouton de la barre d'outils principale "Rafraichir"
// du navigateur web
class RefreshButtonClickListener implements View.OnClickListener
{
    final MainActivity activity;

    RefreshButtonClickListener(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        Log.d(getClass().getName(), "onClick(refreshButton)");

        // Fetched on each click; a missing WebView makes the click do nothing.
        WebView mainWebView = (WebView) activity.findViewById(R.id.webView);

        ConnectivityManager connMgr = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // When offline the reload is skipped, so the current page stays as it is.
        if(networkInfo != null && networkInfo.isConnected())
        {
            if (null != mainWebView)
            {
                // Exécuter le raffraichissement
                mainWebView.reload();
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
