/*
 * Handles Google Cloud Messaging intents passed on by GcmBroadcastReceiver and turns regular
 * messages into system notifications. onHandleIntent ignores send-error and deleted types and the
 * "RST_FULL" command, and sends every other message to showNotification. showNotification reads
 * the user's notification settings from UserPreferences, builds the notification from four payload
 * keys, bumps a new-notification counter, and posts it under a numeric id taken from the payload.
 */
package com.dorlatia.insite.eprocom;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dorlatia.insite.eprocom.model.UserPreferences;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmIntentService extends IntentService {

	private NotificationManager notificationManager;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	/**
	 * Gère la notifiaction proprement dite
	 * @param data le contenu à afficher sous forme d'un Bundle
	 */
	private void showNotification(Bundle data) {
		// Constructed with this service's context before the static UserPreferences reads below;
		// the instance itself is not kept.
		new UserPreferences(getBaseContext());
		if (!UserPreferences.getBoolean("NOTIFICATIONS_NEW_MESSAGE", true)) {
			return;
		}
		Uri alarmSound = Uri.parse(UserPreferences.getString("NOTIFICATION_RINGTONE", "content://settings/system/notification_sound"));
		// Vibration pattern in milliseconds, alternating off and on: wait 1000, vibrate 200, pause
		// 100, and so on.
		long vibrate[] = UserPreferences.getBoolean("NOTIFICATION_VIBRATE", true) ? 
				new long[] { 1000, 200, 100, 80, 100, 80 } : null;
		// LED colour ARGB, 300 ms on and 900 ms off; with LED disabled, the colour and both
		// durations are zero.
		int colorTab[] =  UserPreferences.getBoolean("NOTIFICATION_LED", true) ?
				new int[] { 0xFFFFC151, 300, 900 } : new int[] { 0x000000, 0, 0 };

		Context context = getApplicationContext();
		CharSequence appName = context.getString(context.getApplicationInfo().labelRes);
		// All four WX_PROP keys must be present, since a missing key makes get return null and
		// toString throw.
		String messageNotification = data.get("WX_PROP_TITRE").toString();
		String remoteMessage = data.get("WX_PROP_MESSAGE").toString();
		String scrollingText = data.get("WX_PROP_TEXTEDEROULANT").toString();
		String idNotif = data.get("WX_PROP_CONTENU").toString();
		Log.i("sendNotification", "IdNotif = '" + idNotif + "', titre = " + messageNotification + ", message = " + remoteMessage + ", details = " + scrollingText);
		if(idNotif != null && idNotif.startsWith("IdNotif=")){
			// Strips the 8-character "IdNotif=" prefix and the last two characters; for example,
			// "IdNotif=123ab" (length 13) becomes substring(8, 11), which is "123".
			idNotif = idNotif.substring(8,idNotif.length() - 2);
		}
		Log.i("sendNotification", "New IdNotif = " + idNotif);
		Intent intent = new Intent(getApplicationContext(), MainActivity.class); 
		
		// An admin push uses id 0 and carries no extras, so tapping it just opens MainActivity;
		// any other id is forwarded as the IdNotif extra with the PushInSide command.
		if(idNotif != null && idNotif.equals("AdminPUSH")){ //Remettre à 0 si besoin
			idNotif = "0";
		} else {
		intent.putExtra("Command", "PushInSide");
		intent.putExtra("IdNotif", idNotif);}
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		UserPreferences.setInteger("NOMBRE_NOUVELLES_NOTIFS", 
				UserPreferences.getInteger("NOMBRE_NOUVELLES_NOTIFS", 0) + 1);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// idNotif must now be a decimal integer string, or Integer.valueOf throws. The same number
		// serves as request code and notification id, so a repeat id replaces the earlier
		// notification, and FLAG_UPDATE_CURRENT refreshes its extras.
		PendingIntent resultIntent = PendingIntent.getActivity(getApplicationContext(), Integer.valueOf(idNotif), intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setSmallIcon(R.mipmap.logo).setContentTitle(messageNotification)
				.setContentText(remoteMessage)
				.setStyle(new NotificationCompat.BigTextStyle()
				.bigText(scrollingText))
				.setTicker(scrollingText)
				.setLights(colorTab[0], colorTab[1], colorTab[2])
				.setSound(alarmSound)
				.setVibrate(vibrate)
				.setAutoCancel(true)
				.setShowWhen(true);

		mBuilder.setContentIntent(resultIntent);
		notificationManager.notify(Integer.valueOf(idNotif), mBuilder.build());
	}

	/**
	 * Traite l'intent reçu à la réception d'un GCM
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		Bundle extras = intent.getExtras();
		if (extras != null) {
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
			// The getMessageType() intent parameter must be the intent you received
			// in your BroadcastReceiver.
			String messageType = gcm.getMessageType(intent);

			// Calling isEmpty unparcels the Bundle before the type checks.
			if (!extras.isEmpty() && extras != null) { // has effect of unparcelling Bundle
				/*
				 * Filter messages based on message type: only regular messages
				 * are handled.
				 */
				if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
						.equals(messageType)) {
				} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
						.equals(messageType)) {
				} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
						.equals(messageType)) {
					// Post notification of received message.
					Log.i("Broadcast", "Received: " + extras.toString());
					Object cmd = extras.get("CMD");
					// A reset command produces no notification and does not touch the counter.
					if(cmd != null && cmd.equals("RST_FULL")){
						// No notification for a reset command
					} else
						showNotification(extras);
				}
			}
			// Release the wake lock provided by the WakefulBroadcastReceiver.
			GcmBroadcastReceiver.completeWakefulIntent(intent);  
		}
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		// A null intent is dropped before IntentService can queue it for onHandleIntent.
		if (intent == null) {
			return;
		}
		super.onStart(intent, startId);
	}
}
