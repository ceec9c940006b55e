/*
 * Shows the list fragment under a toolbar and, as its ItemSelectedListener, turns a selected id
 * into a read mark and a detail screen. An IdNotif extra set by MainActivity is handed to the
 * fragment before it is added, so the fragment can open that notification after loading.
 */
package com.dorlatia.insite.eprocom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.dorlatia.insite.eprocom.model.NotificationItem;
import com.dorlatia.insite.eprocom.model.NotificationRegistry;
import com.dorlatia.insite.eprocom.model.UserPreferences;

/**
 * Shows NotifListFragment; a selected notification opens in NotifDetailActivity and is read.
 */
public class NotifListActivity extends Activity implements ItemSelectedListener {

    NotifListFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new UserPreferences(this);
        setContentView(R.layout.activity_notif);

        Toolbar toolbar = (Toolbar) findViewById(R.id.action_bar);
        toolbar.setNavigationIcon(R.mipmap.logo);
        toolbar.setTitle(R.string.title_notifications);
        toolbar.setNavigationOnClickListener(new NotifListBackListener(this));

        fragment = new NotifListFragment();
        // A pushed notification (MainActivity.fetchNotifications) opens once the list is loaded.
        String idNotif = getIntent().getStringExtra("IdNotif");
        if (idNotif != null) {
            // Set before the commit, so the values are in place when the fragment starts loading.
            fragment.showNotifPending = true;
            fragment.notifIdToShow = idNotif;
        }
        getFragmentManager().beginTransaction().add(R.id.notif_container, fragment).commit();
    }

    @Override
    public void onItemSelected(String id) {
        NotificationItem item = NotificationRegistry.notificationsById.get(id);
        // Only an unread item is marked, saved and subtracted from the unread count, so selecting
        // it again leaves the count alone; e.g. 4 unread drops to 3 only once. An id missing from
        // the registry still opens the detail screen.
        if (item != null && !item.isRead()) {
            item.setRead(true);
            fragment.dataSource.update(item.getServerId(), item, true);
            UserPreferences.setInteger("PREF_NOMBRE_NOTIFS_NON_LUES", UserPreferences.getInteger("PREF_NOMBRE_NOTIFS_NON_LUES", 0) - 1);
            fragment.adapter.notifyDataSetChanged();
        }
        Intent intent = new Intent(this, NotifDetailActivity.class);
        intent.putExtra("item_id", id);
        startActivity(intent);
    }
}
