package com.dorlatia.insite.eprocom;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

// Listener de l'action du bouton de la barre d'outils principale
// "Accueil" du navigateur web
class HomeButtonClickListener implements View.OnClickListener
{
    final MainActivity activity;

    HomeButtonClickListener(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        Log.d(getClass().getName(), "onClick(homeButton)");

        // Fetched on each click; a missing WebView makes the click do nothing.
        WebView mainWebView = (WebView) activity.findViewById(R.id.webView);

        ConnectivityManager connMgr = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // When offline the home page is not loaded, and only the toast appears.
        if(networkInfo != null && networkInfo.isConnected())
        {
            if (null != mainWebView)
            {
                // Accéder à la page d'accueil
                mainWebView.loadUrl(MainActivity.websiteUrl);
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
