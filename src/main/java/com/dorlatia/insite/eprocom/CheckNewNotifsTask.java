package com.dorlatia.insite.eprocom;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dorlatia.insite.eprocom.model.UserPreferences;
import com.dorlatia.insite.eprocom.model.WebServiceClient;

// Tâche d'arrière-plan effectuant la vérification des nouvelles notifications
// sur le WebService et actualisant l'indicateur numérique de nouvelles notifications
// du bouton de notifications sur l'application mobile
class CheckNewNotifsTask extends AsyncTask<String, Void, String>
{
    final MainActivity activity;

    CheckNewNotifsTask(MainActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Counts notifications since DATE_DERNIERE_NOTIF and stores the count in
     * NOMBRE_NOUVELLES_NOTIFS. With no stored date nothing is counted, the preference is left
     * unchanged, and "0" is returned.
     */
    @Override
    protected String doInBackground(String... notifDate)
    {
        int newNotifs = 0;
        WebServiceClient WS = new WebServiceClient();
        String lastCheckDate = UserPreferences.getString("DATE_DERNIERE_NOTIF", "");
        if ( !lastCheckDate.isEmpty() )
        {
            // The third argument stays true until PERMANENTS_RECUS is true; this task never sets
            // that flag.
            if (!UserPreferences.getBoolean("PERMANENTS_RECUS", false))
            {
                // Les notifications permanentes n'ont pas encore été reçues
                newNotifs = WS.countNotifications(MainActivity.appName, lastCheckDate, true);
            }
            else
            {
                newNotifs = WS.countNotifications(MainActivity.appName, lastCheckDate, false);
            }
            // Et enfin, mettre à jour la préférence avec ce nombre obtenu
            UserPreferences.setInteger("NOMBRE_NOUVELLES_NOTIFS", newNotifs);
        }
        return String.valueOf(newNotifs);
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        // Vérifier qu'il y a un réseau local joignable et que l'appareil
        // est connecté
        ConnectivityManager connMgr = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        boolean connected = true;
        if (networkInfo == null || !networkInfo.isConnected())
        {
            // S'il n'y a pas de réseau local joignable ou que
            // l'appareil n'est pas connecté, on affiche un
            // message d'erreur
            Toast.makeText(activity.getApplicationContext(),
                    R.string.Network_Unavailable,
                    Toast.LENGTH_LONG).show();
            connected = false;
        }
        // As in LoadLastNotifDateTask, cancelling here means onPostExecute is not called while
        // offline.
        if ( !connected )
        {
            // S'il n'y a pas de réseau local joignable ou que
            // l'appareil n'est pas connecté, on stoppe la
            // mise à jour
            cancel(true);
            return;
        }

    }

    @Override
    protected void onPostExecute(String newNotifs)
    {
        onNotifsCounted(newNotifs);
    }

    protected void onNotifsCounted(String newNotifs)
    {
        // Any result other than "65535", including "0", updates the badge and fetches
        // notifications.
        if ( !"65535".equals(newNotifs) )
        {
            activity.updateNotifBadge();
            activity.fetchNotifications();
        }
    }
}
