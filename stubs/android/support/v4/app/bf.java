/*
 * Stand-in for the support library's big-text notification style, called by its shortened name
 * "bf": a(CharSequence) sets the big text. It hands on to android.app.Notification.BigTextStyle.
 */
package android.support.v4.app;

import android.app.Notification;

public class bf {

    final Notification.BigTextStyle style = new Notification.BigTextStyle();

    public bf a(CharSequence text) {
        style.bigText(text);
        return this;
    }
}
