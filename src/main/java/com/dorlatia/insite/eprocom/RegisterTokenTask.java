package com.dorlatia.insite.eprocom;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.dorlatia.insite.eprocom.model.WebServiceClient;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

// Tâche d'arrière-plan effectuant l'enregistrement du token
class RegisterTokenTask extends AsyncTask<Void, Void, String>
{
    final MainActivity activity;

    RegisterTokenTask(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(Void... params)
    {
        String msg;
        try
        {
            // The instance id is created only once and reused by later runs through the activity
            // field.
            if (activity.instanceId == null)
            {
                activity.instanceId = InstanceID.getInstance(activity.context);
            }

            activity.registrationId =
                    activity.instanceId.getToken(activity.senderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE);
            Log.i(getClass().getName(), "SENDER_ID: " + activity.senderId);
            // The token becomes the task result, but an IOException in any later step still
            // replaces it with null.
            msg = activity.registrationId;
            // Envoyer l'id enregistré au travers du réseau à l'application
            // côté serveur.
            Log.i(getClass().getName(), "Token : " + activity.registrationId);
            activity.sendRegistrationToServer(activity.context, activity.registrationId);
            // Envoie d'une requête WebService pour enregistrer le token auprès
            // de la BD web
            WebServiceClient WS = new WebServiceClient();
            // This result is only logged; false here does not change the returned token.
            boolean result = WS.registerToken("Eprocom", MainActivity.androidId, activity.registrationId);
            Log.i(getClass().getName(), "WS.RegisterToken=" + String.valueOf(result));
    }
        catch (IOException ex) {
            // Si une erreur se produit, retourner null
        msg = null;
        // Si un problème se produit lors de l'enregistrement, envisager
        // un mécanisme qui soit capable de les réessayer ultérieurement.
    }
        // A null result means registration failed, and onPostExecute then checks the network.
        return msg;
    }

    @Override
    protected void onPostExecute(String result)
    {
        if (result == null)
        {
            // Vérifier qu'il y a un réseau local joignable et
            // que l'appareil est connecté
            ConnectivityManager connMgr = (ConnectivityManager) activity
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            // The offline toast can appear only after a registration that failed.
            if (networkInfo == null || !networkInfo.isConnected())
            {
                // S'il n'y a pas de réseau local joignable ou que l'appareil
                // n'est pas connecté, on affiche un message d'erreur
                Toast.makeText(activity.getApplicationContext(),
                        R.string.Network_Unavailable,
                        Toast.LENGTH_LONG).show();
            }
        }
    }
}
