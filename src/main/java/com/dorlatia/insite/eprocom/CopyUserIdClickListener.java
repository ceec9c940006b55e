/*
 * Copies a stored value to the clipboard when its preference is clicked, then confirms the copy
 * with a toast.
 */
package com.dorlatia.insite.eprocom;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.preference.Preference;
import android.widget.Toast;

import com.dorlatia.insite.eprocom.model.UserPreferences;

class CopyUserIdClickListener implements Preference.OnPreferenceClickListener {
    final AboutActivity activity;

    CopyUserIdClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    final public boolean onPreferenceClick(Preference preference) {
        // The preference's own key is used as the storage key, and an absent value is copied as an
        // empty string.
        String text = UserPreferences.getString(preference.getKey(), "");

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label only describes the clip; the copied text is the stored value.
        ClipData clip = ClipData.newPlainText("UserId", text);
        clipboard.setPrimaryClip(clip);

        Toast.makeText(AboutActivity.appContext, "Le UserId a été copié avec succès !", Toast.LENGTH_LONG).show();
        // False leaves the click unconsumed.
        return false;
    }
}
