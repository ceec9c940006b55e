/*
 * Callback that receives the id of a selected item as a string.
 */
package com.dorlatia.insite.eprocom;

public interface ItemSelectedListener {
    void onItemSelected(String id);
}
