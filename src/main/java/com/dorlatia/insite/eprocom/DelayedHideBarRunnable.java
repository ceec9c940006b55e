package com.dorlatia.insite.eprocom;

import android.view.View;

// Action exécutée par le timer pour s'assurer que la barre de progression
// a correctement été cachée et remise à sa position zéro (précaution)
class DelayedHideBarRunnable implements Runnable
{
    final PageWebViewClient pageClient;

    DelayedHideBarRunnable(PageWebViewClient pageClient)
    {
        this.pageClient = pageClient;
    }

    /**
     * Runs 1500 ms after a page finishes, even if a newer page has started since, and then hides
     * that page's bar too.
     */
    @Override
    public void run()
    {
        pageClient.progressBar.reset();
        pageClient.progressBar.setVisibility(View.GONE);
    }
}
