/*
 * Fetches notifications from the web service on a background thread and pushes each one to the UI
 * thread as soon as it is parsed; at the end it re-sorts the list and can open one notification.
 * For each published item, publishNotificationUpdate keeps NotificationRegistry and the fragment's
 * data source in step: it saves active items and deletes inactive ones. Stored preferences carry
 * state from one run to the next: the newest modification date, whether permanent items were
 * received, and a count of new notifications.
 */
package com.dorlatia.insite.eprocom;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.dorlatia.insite.eprocom.model.NotificationItem;
import com.dorlatia.insite.eprocom.model.NotificationRegistry;
import com.dorlatia.insite.eprocom.model.UserPreferences;
import com.dorlatia.insite.eprocom.model.WebServiceClient;

import java.util.ArrayList;
import java.util.Map;

class NotifLoadTask extends AsyncTask {
    final NotifListFragment fragment;

    NotifLoadTask(NotifListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Returns the number of items received, or null when nothing is fetched or the reply cannot be
     * read. For example, if permanent items were already received and the stored count of new
     * notifications is 0, it returns null without calling the service. The params are not read.
     */
    protected Integer loadNotifications(String... params) {
        WebServiceClient client = new WebServiceClient();
        String latestDate = UserPreferences.getString("DATE_DERNIERE_NOTIF", "");
        // Permanent items are requested only until one load has completed.
        Boolean loadPermanents = true;

        if (UserPreferences.getBoolean("PERMANENTS_RECUS", false)) {
            loadPermanents = false;
            if (UserPreferences.getInteger("NOMBRE_NOUVELLES_NOTIFS", 0) == 0) {
                return null;
            }
        } else {
            // Before permanent items have been received, a load also needs a stored date; if none
            // is stored it returns null.
            if (UserPreferences.getString("DATE_DERNIERE_NOTIF", "").isEmpty()) {
                return null;
            }
        }

        // A null reply leaves every stored preference untouched and returns null.
        ArrayList<Map<String, String>> result = client.getNotifications(MainActivity.appName, latestDate, loadPermanents);

        if (result != null) {

            int count;
            String tempLatestDate = latestDate;
            for (count = 0; count < result.size(); count++) {
                Map<String, String> elem = result.get(count);
                // A null entry aborts the whole load: items already published stay shown, but the
                // date and flags below are not saved.
                if (elem == null) {
                    return null;
                }

                // This item's modification date becomes the candidate for the newest date.
                tempLatestDate = elem.get("dhDateModification");
                NotificationItem item = new NotificationItem(elem.get("sTitre"), elem.get("sInformation"), tempLatestDate);

                // Only the exact string "true" sets the flag, and permanent items also become
                // favorites.
                if (elem.get("bPermanent").equals("true")) {
                    item.setPermanent(true);
                    item.setFavorite(true);
                } else {
                    item.setPermanent(false);
                    item.setFavorite(false);
                }

                // Active items are marked; publishNotificationUpdate saves marked items and
                // deletes unmarked ones.
                if (elem.get("bActif").equals("true")) {
                    item.setMarked(true);
                } else {
                    item.setMarked(false);
                }

                // The server id must be numeric, or parseInt throws NumberFormatException and the
                // task fails.
                item.setServerId(Integer.parseInt(elem.get("sId")));
                item.setReceptionDateTime(elem.get("dhDateEnvoi"));
                item.setExpirationDateTime(elem.get("dDateExpiration"));

                // Passing an array makes that array the varargs value, so the cast in
                // onProgressUpdate to NotificationItem[] succeeds; each item reaches the UI thread
                // on its own.
                publishProgress(new NotificationItem[]{item});

                // Keep the item's date only when it is newer than the stored one
                if (latestDate.isEmpty() || tempLatestDate.isEmpty() || !fragment.parseDate(tempLatestDate).after(fragment.parseDate(latestDate))) {
                    // The comparison is against the newest date so far. After the loop,
                    // tempLatestDate holds the newest item date, or the stored date if none is
                    // newer.
                    tempLatestDate = latestDate;
                }
                // Example: with stored date D1 and items dated D3 then D2, where D3 is newest,
                // latestDate becomes D3 after the first item. D2 is not after D3, so the date
                // stays D3 and D3 is saved.
                latestDate = tempLatestDate;
            }

            // An empty date is never written, so a date saved earlier survives.
            if (!tempLatestDate.isEmpty()) {
                UserPreferences.setString("DATE_DERNIERE_NOTIF", tempLatestDate);
            }

            // With permanents marked as received and the new count set to 0, the next run returns
            // null until the stored count is non-zero again.
            UserPreferences.setBoolean("PERMANENTS_RECUS", true);
            UserPreferences.setInteger("NOMBRE_NOUVELLES_NOTIFS", 0);

            // Here count equals result.size(), so an empty reply returns 0.
            return count;

        }

        return null;
    }

    /**
     * Runs on the UI thread after any load that was not cancelled, even when result is null, so
     * sorting, the pending selection and hiding the progress bar happen in every such case.
     */
    protected void handleLoadResult(Integer result) {
        if (result != null) {
            Log.d("onPostExecute", "doInBackground.result = " + result.toString());
        }

        NotificationRegistry.sortAll();
        // The rows already drawn follow the new order.
        fragment.adapter.notifyDataSetChanged();

        if (fragment.showNotifPending) {

            // The pending id is looked up as a string key in notificationsById.
            NotificationItem item = NotificationRegistry.notificationsById.get(String.valueOf(fragment.notifIdToShow));

            if (item != null) {

                // The item's stored list index drives both the selection and the simulated click.
                int position = item.getListIndex();

                fragment.getListView().requestFocusFromTouch();
                fragment.getListView().setSelection(position);
                // performItemClick runs the list's click handling as if the row at that position
                // were tapped, using a fresh row view built by the adapter.
                fragment.getListView().performItemClick(fragment.getListView().getAdapter().getView(position, null, null), position, position);
                Log.d("onPostExecute", "position == " + String.valueOf(position));

            } else {
                Log.d("onPostExecute", "item == null");
            }
            // The flag is cleared even when the item is missing, so each request is tried only
            // once.
            fragment.showNotifPending = false;
        } else {
            Log.d("onPostExecute", "openDetailsNotif == false");
        }


        fragment.progressBar.setVisibility(View.GONE);
    }

    /**
     * Applies one published item on the UI thread; only values[0] is read.
     */
    protected void publishNotificationUpdate(NotificationItem... values) {
        Log.d("onProgressUpdate", "getId()=" + Integer.toString(values[0].getDatabaseId()));

        if (values[0].isMarked()) {
            // The registry is updated first, so the list shows the change before the database
            // write.
            NotificationRegistry.updateNotification(values[0]);
            fragment.adapter.notifyDataSetChanged();

            // update matches rows by server id; a result of 0 means no row is stored yet, so the
            // item is inserted instead.
            int rowCount = fragment.dataSource.update(values[0].getServerId(), values[0], true);

            if (rowCount == 0) {
                fragment.dataSource.insert(values[0]);
            }

            Log.d("onProgressUpdate", "datasource.updateNotification().rowCount=" + Integer.toString(rowCount));
        } else {
            // Inactive items are removed by server id from both the registry and the database.
            NotificationRegistry.removeById(values[0].getServerId());
            fragment.adapter.notifyDataSetChanged();

            int rowCount = fragment.dataSource.delete(values[0].getServerId(), true);
            Log.d("onProgressUpdate", "datasource.deleteNotificationWithID(" + values[0].getServerId() + ", true).rowCount=" + Integer.toString(rowCount));
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast requires the caller to pass a String[].
        return loadNotifications((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        handleLoadResult((Integer) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Runs on the UI thread before any background work starts.
        ConnectivityManager connMgr = (ConnectivityManager) fragment.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            fragment.progressBar.setVisibility(View.VISIBLE);
        } else {
            fragment.progressBar.setVisibility(View.GONE);
            Toast.makeText(fragment.getActivity().getApplicationContext(), R.string.Network_Unavailable, Toast.LENGTH_LONG).show();
            // Cancelling here stops doInBackground and onPostExecute from running, so the progress
            // bar stays hidden.
            cancel(true);
        }
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        publishNotificationUpdate((NotificationItem[]) values);
    }
}
