/*
 * Checks that starting the app twice registers for push messages only once, keeping the token
 * under gcm_token. It also checks that a delivered message becomes notification 1, whose text is
 * the message and whose tap opens ComplimentsActivity.
 */
package com.telrimex.mallcrm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.telrimex.mallcrm.activity.ComplimentsActivity;
import com.telrimex.mallcrm.services.MallGcmListenerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Registration for push messages, and a message shown as a notification. */
public class PushMessagesTest extends AppTestBase {

    @Test
    public void firstStartRegistersOnce() throws Exception {
        start();
        // Registration runs on its own thread, so the test polls until the token is stored.
        waitUntil(() -> preferences().contains("gcm_token"));
        String token = preferences().getString("gcm_token", null);

        start();
        // Leaves time for a second registration, if one had started, to change the token before
        // the comparison.
        Thread.sleep(300);
        assertEquals(token, preferences().getString("gcm_token", null));
    }

    private Notification deliver(String message) {
        // Builds the receive intent the push service delivers, with a sender and an optional
        // message extra.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "mall");
        if (message != null)
            intent.putExtra("message", message);
        // Creates the listener service and passes it the intent, with flags 0 and start id 1.
        Robolectric.buildService(MallGcmListenerService.class, intent).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The message is expected under notification id 1.
        Notification notification = shadowOf(manager).getNotification(1);
        assertNotNull(notification);
        return notification;
    }

    @Test
    public void messageIsNotifiedAndOpensTheApp() {
        Notification notification = deliver("Новая поставка");
        assertEquals("Новая поставка", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ComplimentsActivity.class.getName(), opens.getComponent().getClassName());

        // A message with no text still yields a notification, with empty text.
        assertEquals("", deliver(null).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
