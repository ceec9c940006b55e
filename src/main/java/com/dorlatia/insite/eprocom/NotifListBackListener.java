package com.dorlatia.insite.eprocom;

import android.view.View;

// Listener de l'action du bouton de la barre d'outils pour revenir
// à l'activité de navigation
class NotifListBackListener implements View.OnClickListener
{
    final NotifListActivity activity;

    NotifListBackListener(NotifListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.finish();
    }
}
