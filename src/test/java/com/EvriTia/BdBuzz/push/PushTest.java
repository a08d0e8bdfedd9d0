/*
 * Checks the push path under Robolectric: once the host is launched and credentials are stored, a
 * new messaging token given to the service must reach the backend as a subscription request that
 * carries the login. A received data message must then be posted as a notification whose expanded
 * text is the message body. The token step runs off the test thread, so the test polls the backend
 * log, while the message step posts on the main looper, which is drained before the notification
 * manager is read.
 */
package com.EvriTia.BdBuzz.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.EvriTia.BdBuzz.AppSettings;
import com.EvriTia.BdBuzz.host.Backend;
import com.EvriTia.BdBuzz.host.Host;
import com.google.firebase.messaging.RemoteMessage;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** A new push token goes to the stand-in; an incoming message shows a notification. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@Test
	public void newTokenIsSubscribedAndAMessageIsNotified() throws Exception {
		Host.launch();
		AppSettings.setLogin("lecteur");
		AppSettings.setPassword("bulles2026");
		MTFirebaseMessagingService service = Robolectric.buildService(MTFirebaseMessagingService.class).create().get();

		service.onNewToken("jeton-42");
		String expected = "push subscription jeton-42 ";
		String log = "";
		// Polls up to 200 times at 50 ms, about ten seconds, because the subscription is sent off
		// the test thread; if the line never appears, indexOf gives -1 and the substring below
		// throws instead of asserting.
		for (int i = 0; i < 200 && !log.contains(expected); i++) {
			Thread.sleep(50);
			log = Backend.log();
		}
		// Cutting from the first matching line to its newline limits the username check to that
		// one request, not to later log lines.
		String line = log.substring(log.indexOf(expected));
		assertTrue(line.substring(0, line.indexOf('\n')).contains("\"username\": \"lecteur\""));

		service.onMessageReceived(new RemoteMessage.Builder("bdbuzz@fcm.googleapis.com")
				.addData("message", "Le tome 3 est sorti").build());
		// Drains queued main-thread work so the notification is posted before the manager is read;
		// 0 is the notification id looked up.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = Shadows.shadowOf(manager).getNotification(0);
		assertEquals("Le tome 3 est sorti", shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
	}
}
