/*
 * Stand-in for the support library's notification builder, called by its shortened name "bg".
 * It hands on to android.app.Notification.Builder:
 * a(int) small icon, a(CharSequence) title, b(CharSequence) text, a(bf) style, c(CharSequence)
 * ticker, a(int, int, int) lights, a(Uri) sound, a(long[]) vibration, b(boolean) auto-cancel,
 * a(boolean) show-when (the time shown on the notification), a(PendingIntent) content intent,
 * a() builds the Notification. From SDK 26 on, a notification needs a channel: this one makes it.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

public class bg {

    static final String CHANNEL_ID = "notifications";

    private final Notification.Builder builder;

    public bg(Context context) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            CharSequence name = context.getApplicationInfo().loadLabel(context.getPackageManager());
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
    }

    public bg a(int icon) {
        builder.setSmallIcon(icon);
        return this;
    }

    public bg a(CharSequence title) {
        builder.setContentTitle(title);
        return this;
    }

    public bg b(CharSequence text) {
        builder.setContentText(text);
        return this;
    }

    public bg a(bf style) {
        builder.setStyle(style.style);
        return this;
    }

    public bg c(CharSequence ticker) {
        builder.setTicker(ticker);
        return this;
    }

    public bg a(int argb, int onMs, int offMs) {
        builder.setLights(argb, onMs, offMs);
        return this;
    }

    public bg a(Uri sound) {
        builder.setSound(sound);
        return this;
    }

    public bg a(long[] pattern) {
        builder.setVibrate(pattern);
        return this;
    }

    public bg b(boolean autoCancel) {
        builder.setAutoCancel(autoCancel);
        return this;
    }

    public bg a(boolean showWhen) {
        builder.setShowWhen(showWhen);
        return this;
    }

    public bg a(PendingIntent intent) {
        builder.setContentIntent(intent);
        return this;
    }

    public Notification a() {
        return builder.build();
    }
}
