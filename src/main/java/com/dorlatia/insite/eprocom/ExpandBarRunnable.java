package com.dorlatia.insite.eprocom;

// Action exécutée pour réétendre la barre d'outils principale
class ExpandBarRunnable implements Runnable
{
    final MainActivity activity;

    ExpandBarRunnable(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        // Passing true re-expands the toolbar buttons; this is the counterpart of
        // CollapseBarRunnable.
        activity.animateButtons(true);
    }
}
