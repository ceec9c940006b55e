/*
 * Reads and writes rows of the Notifications table through a DatabaseHelper and turns them into
 * NotificationItem objects. open() must run before any other method, because every query uses the
 * database field it sets, and close() ends that use. readAllNotifications loads every row into the
 * static NotificationRegistry and sorts it there, while deleteAll resets the same preference
 * counters as the helper's upgrade. Items go in through insert and update with the same nine
 * columns, and come out through cursorToItem, whose column indexes follow the order of the columns
 * array.
 */
package com.dorlatia.insite.eprocom.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dorlatia.insite.eprocom.model.NotificationItem;
import com.dorlatia.insite.eprocom.model.NotificationRegistry;
import com.dorlatia.insite.eprocom.model.UserPreferences;

public class NotificationDataSource {

    private SQLiteDatabase database;
    private DatabaseHelper helper;
    /**
     * Order matters: cursorToItem reads by position, so index 0 is _id and index 9 is favori.
     */
    private String[] columns = {"_id", "_idserver", "title", "information", "datemodification", "datereception", "dateexpiration", "lu", "permanent", "favori"};

    public NotificationDataSource(Context context) {
        helper = new DatabaseHelper(context);
    }

    public void open() {
        database = helper.getWritableDatabase();
    }

    /**
     * id is matched against _idserver when byServerId is true, otherwise against the local _id.
     * Every column, flags included, is overwritten from updatedItem. Booleans are stored as 1/0.
     * Returns the number of rows changed.
     */
    public int update(int id, NotificationItem updatedItem, boolean byServerId) {
        ContentValues values = new ContentValues();
        values.put("_idserver", updatedItem.getServerId());
        values.put("title", updatedItem.getTitle());
        values.put("information", updatedItem.getInformation());
        values.put("datemodification", updatedItem.getModificationDateTime());
        values.put("datereception", updatedItem.getReceptionDateTime());
        values.put("dateexpiration", updatedItem.getExpirationDateTime());
        values.put("lu", updatedItem.isRead());
        values.put("permanent", updatedItem.isPermanent());
        values.put("favori", updatedItem.isFavorite());
        String[] selectionArgs = new String[]{String.valueOf(id)};
        String selection = (byServerId == true) ? "_idserver=?" : "_id=?";
        Log.d("datasource", "updateNotification(" + id + ")");
        return database.update("Notifications", values, selection, selectionArgs);
    }

    public int delete(int id, boolean byServerId) {
        Log.d("datasource", "deleteNotificationWithID(" + id + ")");
        // Returns the number of rows removed, which is 0 when no row has that id.
        return (byServerId == true) ? database.delete("Notifications", "_idserver = " + id, null) : database.delete("Notifications", "_id = " + id, null);
    }

    public long insert(NotificationItem newItem) {
        ContentValues values = new ContentValues();
        values.put("_idserver", newItem.getServerId());
        values.put("title", newItem.getTitle());
        values.put("information", newItem.getInformation());
        values.put("datemodification", newItem.getModificationDateTime());
        values.put("datereception", newItem.getReceptionDateTime());
        values.put("dateexpiration", newItem.getExpirationDateTime());
        values.put("lu", newItem.isRead());
        values.put("permanent", newItem.isPermanent());
        values.put("favori", newItem.isFavorite());
        Log.d("datasource", "insertNotification()");
        // Returns the new row's _id, or -1 if SQLite rejects the row, for example a null title or
        // information against their NOT NULL columns.
        return database.insert("Notifications", null, values);
    }

    public void close() {
        database.close();
        Log.d("close", "datasource.close()");
    }

    public int deleteAll() {
        Log.d("datasource", "deleteAll()");
        // The counters are reset along with the rows so the preferences do not report
        // notifications that no longer exist.
        UserPreferences.setBoolean("PERMANENTS_RECUS", false);
        UserPreferences.setInteger("NOMBRE_NOUVELLES_NOTIFS", 0);
        UserPreferences.setInteger("PREF_NOMBRE_NOTIFS_NON_LUES", 0);
        UserPreferences.setString("DATE_DERNIERE_NOTIF", "");
        // Passing a null where clause deletes every row and returns how many were removed.
        return database.delete("Notifications", null, null);
    }

    public int countNotifications() {
        String countQuery = "select count(*) from Notifications where _id>'0'";
        Cursor cursor = database.rawQuery(countQuery, null);
        // count(*) always yields exactly one row, so the cursor needs no emptiness check.
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    public int readAllNotifications() {
        Cursor cursor = database.query("Notifications", columns, null, null, null, null, null);
        // The registry is cleared only when rows exist; an empty table leaves whatever it already
        // holds.
        if (cursor != null && cursor.getCount() > 0) {
            // clearAll also zeroes the unread counter, which addNotification then rebuilds by
            // adding 1 for each unread row.
            NotificationRegistry.clearAll();
            cursor.moveToFirst();
            //On parcourt chaque notification de la bdd
            do {
                NotificationItem notificationItem = cursorToItem(cursor);
                Log.d("ReadAllNotifs()", "Title(" + notificationItem.getDatabaseId() + ")=" + notificationItem.getTitle() + ", Lu=" + Boolean.toString(notificationItem.isRead()));
                NotificationRegistry.addNotification(notificationItem);
            } while (cursor.moveToNext());
            // Sorting reassigns every item's listIndex and rebuilds the map, newest modification
            // first.
            NotificationRegistry.sortAll();
        } else {
            Log.d("ReadAllNotifs()", "cursor.getCount() = " + cursor.getCount());
        }
        // The return value is the row count, so 0 means nothing was loaded.
        int count = cursor.getCount();
        // fermeture du curseur
        cursor.close();
        return count;
    }


    /**
     * Any nonzero value counts as true; for example 2 gives true and 0 gives false.
     */
    public static boolean intToBoolean(int value) {
        if (value == 0)
            return false;
        else
            return true;
    }

    /**
     * Expects a cursor positioned on a row whose columns come in the order of the columns array.
     * The date setters also fill the item's display date and time fields.
     */
    public static NotificationItem cursorToItem(Cursor cursor) {
        NotificationItem notificationItem = new NotificationItem();
        notificationItem.setDatabaseId(cursor.getInt(0));
        notificationItem.setServerId(cursor.getInt(1));
        notificationItem.setTitle(cursor.getString(2));
        notificationItem.setInformation(cursor.getString(3));
        notificationItem.setModificationDateTime(cursor.getString(4));
        notificationItem.setReceptionDateTime(cursor.getString(5));
        notificationItem.setExpirationDateTime(cursor.getString(6));
        notificationItem.setRead(intToBoolean(cursor.getInt(7)));
        notificationItem.setPermanent(intToBoolean(cursor.getInt(8)));
        notificationItem.setFavorite(intToBoolean(cursor.getInt(9)));
        return notificationItem;
    }

}
