/*
 * Opens the app's SQLite file and owns the schema of its single Notifications table.
 * SQLiteOpenHelper calls onCreate when the file has no table yet, and onUpgrade when the stored
 * version is lower than DATABASE_VERSION. The upgrade wipes the table, resets the notification
 * counters kept in UserPreferences, then rebuilds the table through onCreate.
 */
package com.dorlatia.insite.eprocom.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dorlatia.insite.eprocom.model.UserPreferences;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this value makes the next open run onUpgrade, which deletes every stored
     * notification.
     */
    private static final int DATABASE_VERSION = 7;
    private static final String DATABASE_NAME = "insite.db";

    public DatabaseHelper(Context context) {

        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    // Method is called during creation of the database
    @Override
    public void onCreate(SQLiteDatabase database) {
        Log.d(DatabaseHelper.class.getName(), "DATABASE_CREATE");
        // Dates are kept as TEXT. Rows inserted without them take the current timestamp, and the
        // lu, permanent and favori flag columns take 0 when omitted.
        String DATABASE_CREATE = "CREATE TABLE Notifications (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "_idserver INTEGER, " +
                "title TEXT NOT NULL, " +
                "information TEXT NOT NULL, " +
                "datemodification TEXT DEFAULT CURRENT_TIMESTAMP, " +
                "datereception TEXT DEFAULT CURRENT_TIMESTAMP, " +
                "dateexpiration TEXT DEFAULT '0001-01-01', " +
                "lu INTEGER DEFAULT 0, " +
                "permanent INTEGER DEFAULT 0, " +
                "favori INTEGER DEFAULT 0);";
        database.execSQL(DATABASE_CREATE);
    }

    // Method is called during an upgrade of the database, for example if you increase the database version
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.w(DatabaseHelper.class.getName(), "Upgrading database from version "
                + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
        Log.d("onUpgrade", "oldVersion = " + oldVersion + "newVersion = " + newVersion + "deleteAll()");
        // UserPreferences must already be constructed, since these static setters use its shared
        // preferences object.
        UserPreferences.setBoolean("PERMANENTS_RECUS", false);
        UserPreferences.setInteger("NOMBRE_NOUVELLES_NOTIFS", 0);
        UserPreferences.setInteger("PREF_NOMBRE_NOTIFS_NON_LUES", 0);
        UserPreferences.setString("DATE_DERNIERE_NOTIF", "");
        database.execSQL("DROP TABLE IF EXISTS Notifications");
        onCreate(database);
    }

}
