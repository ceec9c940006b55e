package com.dorlatia.insite.eprocom;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dorlatia.insite.eprocom.model.UserPreferences;
import com.dorlatia.insite.eprocom.model.WebServiceClient;

// Tâche d'arrière-plan effectuant le chargement de la date et l'heure de la
// dernière notification reçue sur l'appli mobile
class LoadLastNotifDateTask extends AsyncTask<String, Void, String>
{
    final MainActivity activity;

    LoadLastNotifDateTask(MainActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Returns the stored last notification date. On first run it fetches the server's current time
     * instead and stores it, so later counts start from that moment.
     */
    @Override
    protected String doInBackground(String... date)
    {
        WebServiceClient WS = new WebServiceClient();
        String lastCheckDate = UserPreferences.getString("DATE_DERNIERE_NOTIF", "");
        if ( lastCheckDate.isEmpty() )
        {
            // La date de la dernière notification n'a pas encore été
            // enregistrée dans les préférences, on récupère l'heure
            // actuelle du côté serveur
            lastCheckDate = WS.getServerTime();
            // Saved before returning, so later runs and CheckNewNotifsTask read the same date.
            UserPreferences.setString("DATE_DERNIERE_NOTIF", lastCheckDate);
        }
            return lastCheckDate;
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
        // Cancelling here means onPostExecute is not called, so no sync happens while offline.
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
    protected void onPostExecute(String lastNotifDate)
    {
        onDateLoaded(lastNotifDate);
    }

    protected void onDateLoaded(String lastNotifDate)
    {
        // A null or empty date skips the sync.
        if ( lastNotifDate != null && !lastNotifDate.isEmpty() )
        {
            // Actualiser la liste des notifications
            activity.syncNotifications();
        }
    }
}
