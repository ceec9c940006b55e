package com.dorlatia.insite.eprocom;

import android.view.View;

// Listener de l'action du bouton de la barre d'outils pour revenir
// à la liste de notifications
class NotifDetailBackListener implements View.OnClickListener
{
    final NotifDetailActivity activity;

    NotifDetailBackListener(NotifDetailActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        // Ends this screen, so the previous activity on the back stack shows again.
        activity.finish();
    }
}
