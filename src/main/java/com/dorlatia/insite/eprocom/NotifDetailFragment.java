/*
 * Shows one notification in full. onCreate looks up the item in the shared NotificationRegistry
 * map using the "item_id" argument, then onCreateView fills the title, send and receive dates and
 * times, favorite icon, message text and a fixed link. The lookup has to happen first because
 * onCreateView reads the field it sets. If the argument or the map entry is missing, the field
 * stays null and the inflated layout is returned unfilled.
 */
package com.dorlatia.insite.eprocom;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlatia.insite.eprocom.model.NotificationItem;
import com.dorlatia.insite.eprocom.model.NotificationRegistry;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NotifDetailFragment extends Fragment
{
    /* The full notification */
    private NotificationItem notif;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_notif_detail, container, false);

        // Null when onCreate found no matching item, in which case every view keeps its layout
        // default.
        if (notif != null)
        {
            // Montre les champs standard de la notification
            ((TextView) view.findViewById(R.id.tv_Title)).setText(notif.getTitle());
            ((TextView) view.findViewById(R.id.tv_notifDateEnvoi)).setText(notif.getModificationDate());
            ((TextView) view.findViewById(R.id.tv_notifHeureEnvoi)).setText(notif.getModificationTime());
            ((TextView) view.findViewById(R.id.tv_notifDateRecu)).setText(notif.getReceptionDate());
            ((TextView) view.findViewById(R.id.tv_notifHeureRecu)).setText(notif.getReceptionTime());
            // Cherche l'icône de favoris ou non
            if (notif.isFavorite())
            {
                ((ImageView) view.findViewById(R.id.favoriteIcon)).setImageResource(R.drawable.favoriteicon);
            }
            else
            {
                ((ImageView) view.findViewById(R.id.favoriteIcon)).setImageResource(R.drawable.favoritedisabledicon);
            }
            // Cherche le texte de message orné éventuellement de la date d'expiration
            if ( notif.getExpirationDateTime().equals("0001-01-01") )
            {

                ((TextView) view.findViewById(R.id.tv_Message)).setText(notif.getInformation());
            }
            else
            {
                // Only a leading yyyy-MM-dd prefix is parsed, so any trailing time text is
                // ignored. A value that does not start with that pattern goes to the catch below,
                // which shows the message with no expiry line.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date currentDate = new Date();
                try
                {
                    Date expirationDate = simpleDateFormat.parse(notif.getExpirationDateTime());
                    // The parsed date falls at local midnight while currentDate carries the
                    // current time. This test therefore holds only up to the first moment of the
                    // expiration day; from then on the "expired" wording is shown.
                    if (currentDate.compareTo(expirationDate) <= 0)
                    {
                        // La notif n'a pas encore expirée
                        ((TextView) view.findViewById(R.id.tv_Message))
                                .setText(notif.getInformation() + "\nExpire le " + notif.getExpirationDate());
                    }
                    else
                    {
                        ((TextView) view.findViewById(R.id.tv_Message))
                                .setText(notif.getInformation() + "\nExpiré depuis le " + notif.getExpirationDate());
                    }
                }
                catch (ParseException e)
                {
                    ((TextView) view.findViewById(R.id.tv_Message)).setText(notif.getInformation());
                    // The trace goes to standard error only; the user just sees the message
                    // without an expiry suffix.
                    e.printStackTrace();
                }
            }
            // Ajout du lien
            TextView TextViewWithHtml = (TextView) view.findViewById(R.id.tv_link);
            // Link text
            String message = "<a href=\"http://www.vendor.example\">En savoir plus...</a>";
            // fromHtml turns the anchor into a clickable span, and LinkMovementMethod below makes
            // it respond to taps.
            TextViewWithHtml.setText(Html.fromHtml(message));
            // Now set the transformation filter on the TextView
            Linkify.addLinks(TextViewWithHtml, Linkify.ALL);
            // Now set the movement method on the TextView
            TextViewWithHtml.setMovementMethod(LinkMovementMethod.getInstance());
        }

        return view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // getArguments() is null for a fragment created without a Bundle, so one must be set
        // before creation. An unknown id makes the map lookup return null.
        if (getArguments().containsKey("item_id"))
        {
            // Load the item based on the fragment arguments.
            notif = NotificationRegistry.notificationsById.get(getArguments().getString("item_id"));
        }
    }
}
