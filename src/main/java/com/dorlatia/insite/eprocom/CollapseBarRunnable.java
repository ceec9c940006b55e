package com.dorlatia.insite.eprocom;

// Action exécutée pour contracter la barre d'outils principale
class CollapseBarRunnable implements Runnable
{
    final MainActivity activity;

    CollapseBarRunnable(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        // Passing false collapses the toolbar buttons; it runs on whatever thread posts it.
        activity.animateButtons(false);
    }
}
