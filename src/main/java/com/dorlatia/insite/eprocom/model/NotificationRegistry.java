/*
 * Keeps the loaded notifications in memory as a static list ordered for display, plus a static map
 * from server id text to the same items. Every item's listIndex must equal its position in the
 * list, and adding, removing, sorting and updating each keep that true. Adding, clearing and
 * updating also keep the unread counter in UserPreferences in step with the list.
 */
package com.dorlatia.insite.eprocom.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationRegistry {

    public static List<NotificationItem> NOTIF_LIST = new ArrayList<NotificationItem>();
    public static Map<String, NotificationItem> NOTIF_MAP = new HashMap<String, NotificationItem>();
    /**
     * These are the same objects under other names, so changes made through either pair are seen
     * by both.
     */
    public static List<NotificationItem> notifications = NOTIF_LIST;
    public static Map<String, NotificationItem> notificationsById = NOTIF_MAP;

    public static void clearAll() {
        UserPreferences.setInteger("PREF_NOMBRE_NOTIFS_NON_LUES", 0);
        NOTIF_LIST.clear();
        NOTIF_MAP.clear();
    }

    public static void removeById(int serverId) {
        NotificationItem removedItem = NOTIF_MAP.get(String.valueOf(serverId));
        if (removedItem !=null) {
            // Removes by position, which is why listIndex must be current. The items after it then
            // shift down one and are renumbered.
            NOTIF_LIST.remove(removedItem.getListIndex());
            NOTIF_MAP.remove(String.valueOf(serverId));
            for (int i = removedItem.getListIndex(); i < NOTIF_LIST.size(); i++) {
                NOTIF_LIST.get(i).listIndex = i;
            }
        }
    }

    public static void addNotification(NotificationItem notificationItem) {
        notificationItem.listIndex = NOTIF_LIST.size();
        NOTIF_LIST.add(notificationItem);
        // A second item with the same server id replaces the first in the map, while both stay in
        // the list.
        NOTIF_MAP.put(notificationItem.serverIdText(), notificationItem);
        if (notificationItem.read == false) {
            UserPreferences.setInteger("PREF_NOMBRE_NOTIFS_NON_LUES", UserPreferences.getInteger("PREF_NOMBRE_NOTIFS_NON_LUES", 0) + 1);
        }
    }

    public static void sortAll() {
        Collections.sort(NOTIF_LIST, Collections.reverseOrder());
        Log.d("sort", "Tri de NOTIF_LIST");
        NOTIF_MAP.clear();
        for (int i = 0; i < NOTIF_LIST.size(); i++) {
            NotificationItem notificationItem = NOTIF_LIST.get(i);
            Log.d("sort", "NOTIF_LIST.get(" + i + ").idList=" + notificationItem.listIndexText() + ", item.idServeur=" + notificationItem.serverIdText());
            notificationItem.listIndex=i;
            NOTIF_LIST.set(i, notificationItem);
            NOTIF_MAP.put(notificationItem.serverIdText(), notificationItem);
        }
    }

    public static void updateNotification(NotificationItem notificationItem) {
        String serverId = Integer.toString(notificationItem.getServerId());
        if (NOTIF_MAP.containsKey(serverId)) {
            Log.d("updateItem", "idServeur " + serverId + " existe dans NOTIF_MAP");
            NotificationItem updatedItem = NOTIF_MAP.get(serverId);
            Boolean wasRead = updatedItem.read;
            notificationItem.listIndex = updatedItem.getListIndex();
            // The replacement is forced unread, and the counter goes up only if the old item was
            // read, so an item already unread is not counted twice.
            notificationItem.read = false;
            NOTIF_LIST.set(updatedItem.getListIndex(), notificationItem);
            NOTIF_MAP.put(serverId, notificationItem);
            if (wasRead == true) {
                UserPreferences.setInteger("PREF_NOMBRE_NOTIFS_NON_LUES", UserPreferences.getInteger("PREF_NOMBRE_NOTIFS_NON_LUES", 0) + 1);
            }
        } else {
            Log.d("updateItem", "Ajout de idServeur " + serverId + " dans NOTIF_MAP");
            addNotification(notificationItem);
        }
    }

}
