/*
 * Firebase messaging entry point: data messages become a local notification whose expanded text is
 * the "message" entry and whose tap opens Main, and each new registration token is posted to the
 * server through SubscriptionRequest.
 */
package com.EvriTia.BdBuzz.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MTFirebaseMessagingService extends FirebaseMessagingService
{
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage)
	{
		// Messages with an empty data map produce no notification.
		if (remoteMessage.getData().size() > 0)
		{
			// Null when the key is absent; the notification is still built.
			String message = remoteMessage.getData().get("message");

			Intent intent = new Intent(this, Main.class);
			// CLEAR_TOP reuses a running Main in the task and removes the activities above it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// ONE_SHOT lets the intent fire once; newer Android versions require a mutability flag
			// on PendingIntents.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

			// The same id serves the builder and the channel created below.
			String channelId = getString(R.string.default_notification_channel_id);
			Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			NotificationCompat.Builder notificationBuilder =
					new NotificationCompat.Builder(this, channelId)
							.setSmallIcon(R.drawable.ic_stat_ic_notification)
							.setAutoCancel(true)
							.setSound(defaultSoundUri)
							.setContentIntent(pendingIntent);

			NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
			bigTextStyle.setBigContentTitle(getString(R.string.fcm_message));
			bigTextStyle.bigText(message);

			notificationBuilder.setStyle(bigTextStyle);
			
			NotificationManager notificationManager =
					(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			// Since android Oreo notification channel is needed.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				// Creating an existing channel again is accepted by the system, so this runs on
				// every message.
				NotificationChannel channel = new NotificationChannel(channelId,
						"bdBuzz global",
						NotificationManager.IMPORTANCE_DEFAULT);
				notificationManager.createNotificationChannel(channel);
			}

			// With the fixed id 0, each new message replaces the previous notification instead of
			// stacking.
			notificationManager.notify(0, notificationBuilder.build());
		}
	}

	@Override
	public void onNewToken(String s)
	{
		new SubscriptionRequest(this).sendToken(s);
	}
}
