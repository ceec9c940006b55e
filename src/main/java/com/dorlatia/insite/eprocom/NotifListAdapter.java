package com.dorlatia.insite.eprocom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlatia.insite.eprocom.model.NotificationRegistry;

// Adapter du contenu de liste de notifications
public class NotifListAdapter extends BaseAdapter
{
    LayoutInflater inflater;

    public NotifListAdapter(Context context)
    {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Returns the number of items in the Adapter
     */
    @Override
    public int getCount()
    {
        // Count and items come from the shared NotificationRegistry.notifications list, not from a
        // list held here. Call notifyDataSetChanged after that list changes.
        return NotificationRegistry.notifications.size();
    }

    /**
     * Returns the data item associated with the specified position
     * Item is retrieved by the position in the list
     */
    @Override
    public Object getItem(int position)
    {
        return NotificationRegistry.notifications.get(position);
    }

    /**
     * Returns the row id associated with the specified position in the list.
     */
    @Override
    public long getItemId(int position)
    {
        // The id is the position, so it does not follow an item when the list order changes.
        return position;
    }

    // This method will get call, when we set the list view
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Log.d("NotifListAdapter", "getView("+position+")");
        // A recycled row keeps the holder stored in its tag, so every field must be set again
        // below.
        NotifViewHolder holder;
        // check if the view already exists.
        // if so, no need to inflate and findViewById again!
        if (convertView == null)
        {
            // Inflate the custom row layout from your XML.
            convertView = inflater.inflate(R.layout.notiflist_row, null);

            // create a new "Holder" with subviews
            holder = new NotifViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.notifTitle);
            holder.dateView = (TextView) convertView.findViewById(R.id.notifDate);
            holder.timeView = (TextView) convertView.findViewById(R.id.notifHeure);
            holder.iconView = (ImageView) convertView.findViewById(R.id.favoriteIcon);
            // hang onto this holder for future recyclage
            convertView.setTag(holder);
        }
        else
        {
            // skip all the expensive inflation/findViewById
            // and just get the holder you already made
            holder = (NotifViewHolder) convertView.getTag();
        }

        // Get the current item from our data source.
        // Set all data on your custom row
        // Item is retrieved by the position in the list.
        holder.titleView.setText(NotificationRegistry.notifications.get(position).getTitle());
        // Title of notif is shown bold if not read
        if ( NotificationRegistry.notifications.get(position).isRead() )
        {
            // The typeface is set in both branches because a recycled row would otherwise keep the
            // previous row's style.
            holder.titleView.setTypeface(null, Typeface.NORMAL);
        }
        else
        {
            holder.titleView.setTypeface(null, Typeface.BOLD);
        }
        holder.dateView.setText(NotificationRegistry.notifications.get(position).getModificationDate());
        holder.timeView.setText(NotificationRegistry.notifications.get(position).getModificationTime());
        // Drawing a row overwrites the item's favorite flag with isPermanent, whatever value it
        // held before.
        if( NotificationRegistry.notifications.get(position).isPermanent() )
        {
            // Une notification permanente/prioritaire obtient forcément
            // le statut "mis au favoris"
            NotificationRegistry.notifications.get(position).setFavorite(true);
            holder.iconView.setImageResource(R.drawable.favoriteicon);
        }
        else
        {
            NotificationRegistry.notifications.get(position).setFavorite(false);
            holder.iconView.setImageResource(R.drawable.favoritedisabledicon);
        }

        return convertView;
    }

    @Override
    /** Called when the data set changes */
    public void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
    }
}
