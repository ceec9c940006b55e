package com.dorlatia.insite.eprocom;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

// Listener de l'action du bouton de la barre d'outils principale
// "Précédent" du navigateur web
class BackButtonClickListener implements View.OnClickListener
{
    final MainActivity activity;

    BackButtonClickListener(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        Log.d(getClass().getName(), "onClick(backButton)");

        // The view is looked up on every click, so a layout without this id makes the click a
        // no-op.
        WebView mainWebView = (WebView) activity.findViewById(R.id.webView);

        ConnectivityManager connMgr = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // Navigation happens only with an active, connected network; otherwise the toast is the
        // only effect.
        if(networkInfo != null && networkInfo.isConnected())
        {
            if (null != mainWebView)
            {
                // At the start of the history canGoBack is false and the click does nothing.
                if (mainWebView.canGoBack())
                {
                    mainWebView.goBack();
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
