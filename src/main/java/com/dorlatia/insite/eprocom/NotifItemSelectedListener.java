/*
 * Logs each selected id and looks up its notification in NotificationRegistry.
 */
package com.dorlatia.insite.eprocom;

import android.util.Log;

import com.dorlatia.insite.eprocom.model.NotificationRegistry;

final class NotifItemSelectedListener implements ItemSelectedListener {
    public void onItemSelected(String id) {
        Log.d("onItemSelected", "id=" + id);
        // The id must parse as an integer, or Integer.valueOf throws NumberFormatException.
        if (NotificationRegistry.notifications.get(Integer.valueOf(id)).isRead()) {
        }
    }
}
