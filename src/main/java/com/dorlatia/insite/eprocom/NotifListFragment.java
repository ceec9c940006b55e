/*
 * Opens the notification database in onCreate and reads the stored rows before the adapter is
 * attached, then starts NotifLoadTask once the activity exists; onDestroy closes the data source.
 * A row click uses its position to index NotificationRegistry.notifications and passes that
 * entry's server id text to the listener. The listener is the attached activity, or a
 * NotifItemSelectedListener while no activity is attached.
 */
package com.dorlatia.insite.eprocom;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorlatia.insite.eprocom.database.NotificationDataSource;
import com.dorlatia.insite.eprocom.model.NotificationRegistry;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The notification list: stored notifications first, then those NotifLoadTask fetches. A row
 * click hands its server id to the attached activity.
 */
public class NotifListFragment extends ListFragment {

    NotifListAdapter adapter;
    NotificationDataSource dataSource;
    View progressBar;
    /** Set with notifIdToShow to open that notification once the load ends. */
    boolean showNotifPending = false;
    String notifIdToShow;
    /**
     * Never null: a NotifItemSelectedListener takes the activity's place whenever none is
     * attached.
     */
    private ItemSelectedListener listener = new NotifItemSelectedListener();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity must implement ItemSelectedListener; otherwise the cast throws
        // ClassCastException.
        listener = (ItemSelectedListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = new NotifItemSelectedListener();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataSource = new NotificationDataSource(getActivity());
        dataSource.open();
        dataSource.readAllNotifications();
        adapter = new NotifListAdapter(getActivity());
        setListAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notif_list, container, false);
        progressBar = view.findViewById(R.id.progressBar);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so progressBar has already been found when the task starts.
        new NotifLoadTask(this).execute(new String[0]);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dataSource.close();
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        // The position indexes the registry list, so the adapter's rows must follow that list's
        // order.
        listener.onItemSelected(NotificationRegistry.notifications.get(position).serverIdText());
    }

    /** Dates of the web service, yyyy-MM-dd'T'HH:mm:ss.SSS; an unreadable one is the epoch. */
    Date parseDate(String date) {
        try {
            // Text lacking the milliseconds part does not match and gives the epoch; the time is
            // read in the device's default time zone.
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").parse(date);
        } catch (ParseException e) {
            return new Date(0);
        }
    }
}
