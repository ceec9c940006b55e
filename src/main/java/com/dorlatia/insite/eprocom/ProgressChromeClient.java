package com.dorlatia.insite.eprocom;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dorlatia.insite.eprocom.model.CircleProgressBar;

// Client de page web implémentant et synchronisant la barre de progression
// du chargement de chaque page
class ProgressChromeClient extends WebChromeClient
{
    final MainActivity activity;
    final CircleProgressBar progressBar;

    ProgressChromeClient(MainActivity activity, CircleProgressBar progressBar)
    {
        this.activity = activity;
        this.progressBar = progressBar;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress)
    {
        // Progress runs from 0 to 100. At 0 the bar is set at once, without animation, so the next
        // load animates from empty.
        if ( newProgress == 0 )
        {
            // S'il atteint les 0% (ce qui doit correspondre au démarrage
            // du chargement), on remet la barre de progression à 0
            progressBar.setProgress(0.0f);
        }
        else
        {
            // Sinon, on étend la barre de progression (animation incluse)
            progressBar.setProgressWithAnimation(newProgress);
        }

        super.onProgressChanged(view, newProgress);
    }
}
