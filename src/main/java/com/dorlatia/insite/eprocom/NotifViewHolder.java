/*
 * Holds the title, date, time and icon views of one notification row.
 */
package com.dorlatia.insite.eprocom;

import android.widget.ImageView;
import android.widget.TextView;

class NotifViewHolder {
    TextView titleView;
    TextView dateView;
    TextView timeView;
    ImageView iconView;
}
