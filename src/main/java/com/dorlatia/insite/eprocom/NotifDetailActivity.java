/*
 * Shows a toolbar whose back action is NotifDetailBackListener and adds one NotifDetailFragment,
 * passing it the id of the notification to show.
 */
package com.dorlatia.insite.eprocom;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

/**
 * Holds NotifDetailFragment on the notification named by the "item_id" extra.
 */
public class NotifDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notif);

        Toolbar toolbar = (Toolbar) findViewById(R.id.action_bar);
        toolbar.setNavigationIcon(R.mipmap.logo);
        toolbar.setTitle(R.string.title_notifications);
        toolbar.setNavigationOnClickListener(new NotifDetailBackListener(this));

        Bundle arguments = new Bundle();
        // The id is forwarded as is; without the extra, the fragment gets a null item_id.
        arguments.putString("item_id", getIntent().getStringExtra("item_id"));
        NotifDetailFragment fragment = new NotifDetailFragment();
        fragment.setArguments(arguments);
        getFragmentManager().beginTransaction().add(R.id.notif_container, fragment).commit();
    }
}
