/*
 * Wraps the default SharedPreferences in static getters and setters so any class can read and
 * write named values without a Context. The constructor must run once before any other call, since
 * it fills the static preferences field that all methods use. Getters catch any exception,
 * including a missing preferences object or a stored value of another type, and return the
 * default. Setters have no such guard and write at once through commit.
 */
package com.dorlatia.insite.eprocom.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class UserPreferences {

    private static SharedPreferences preferences;

    /**
     * Being static, this Context is held for as long as the class stays loaded.
     */
    private static Context context;

    public UserPreferences(Context context) {
        UserPreferences.context = context;
        UserPreferences.preferences = PreferenceManager.getDefaultSharedPreferences(UserPreferences.context);
    }

    public static int getInteger(String prefName, int defaultValue) {
        int value = defaultValue;
        try {
            // If the name holds a value of another type, getInt throws ClassCastException, which
            // the catch turns into the default.
            value = preferences.getInt(prefName, defaultValue);
            Log.d("PrefUser.getInteger", "PrefName = " + prefName + ", DefaultValue = " + String.valueOf(defaultValue) + ", Value = " + String.valueOf(value));
        } catch (Exception e) {
            e.printStackTrace();
            value = defaultValue;
        }
        return value;
    }

    /**
     * Returns a boxed Boolean that is never null, since both paths assign from a primitive.
     */
    public static Boolean getBoolean(String prefName, boolean defaultValue) {
        Boolean value = defaultValue;
        try {
            value = preferences.getBoolean(prefName, defaultValue);
            Log.d("PrefUser.getBoolean", "PrefName = " + prefName + ", DefaultValue = " + Boolean.toString(defaultValue) + ", Value = " + Boolean.toString(value));
        } catch (Exception e) {
            e.printStackTrace();
            value = defaultValue;
        }
        return value;
    }

    public static String getString(String prefName, String defaultValue) {
        String value = defaultValue;
        try {
            value = preferences.getString(prefName, defaultValue);
            Log.d("PrefUser.getString", "PrefName = " + prefName + ", DefaultValue = " + defaultValue + ", Value = " + value);
        } catch (Exception e) {
            e.printStackTrace();
            value = defaultValue;
        }
        return value;
    }

    public static void setBoolean(String prefName, Boolean value) {
        Log.d("PrefUser.setBoolean", "PrefName = " + prefName + " Value = " + value.toString());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(prefName, value);
        // commit writes synchronously before returning, so a read just after sees the value.
        editor.commit();
    }

    public static void setInteger(String prefName, int value) {
        Log.d("PrefUser.setInteger", "PrefName = " + prefName + " Value = " + String.valueOf(value));
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(prefName, value);
        editor.commit();
    }

    public static void setString(String prefName, String value) {
        Log.d("PrefUser.setString", "PrefName = " + prefName + " Value = " + value);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(prefName, value);
        editor.commit();
    }


}
