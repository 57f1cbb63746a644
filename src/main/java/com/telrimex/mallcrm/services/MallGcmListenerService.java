/*
 * Turns each incoming GCM push message into a system notification. onMessageReceived logs the
 * sender and the whole bundle through bundle2string, then reads the optional "message" string. It
 * passes that text to sendPushNotification, which builds a notification that opens
 * ComplimentsActivity, wakes the screen and posts it.
 */
package com.telrimex.mallcrm.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.telrimex.mallcrm.R;
import com.telrimex.mallcrm.activity.ComplimentsActivity;

public class MallGcmListenerService extends GcmListenerService {

    @Override
    public void onCreate() {
        Log.d("rlf_app", "MallGcmListenerService onCreate");
        super.onCreate();
    }

    // called when a push message arrives; shows it as a notification
    @Override
    public void onMessageReceived(String from, Bundle data) {
        Log.d("rlf_app", "-----------------------message received-----------------");
        Log.d("rlf_app", "from: " + from);
        Log.d("rlf_app", "bundle: " + bundle2string(data));

        // Defaults to empty text, so a push without a "message" key still posts a notification,
        // just with a blank body.
        String message = "";
        if (data.get("message") != null) {
            message = data.getString("message");
            Log.d("rlf_app", "message: " + message);
        }

        // The ticker and title are fixed, so only the body text changes from one push to the next.
        sendPushNotification("Получено сообщение", "Сообщение:", message);

    }

    /**
     * Returns null for a null bundle; otherwise keys a=1 and b=x give "Bundle{ a => 1; b => x;
     * }Bundle", in keySet iteration order.
     */
    public static String bundle2string(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        String string = "Bundle{";
        for (String key : bundle.keySet()) {
            string += " " + key + " => " + bundle.get(key) + ";";
        }
        string += " }Bundle";
        return string;
    }

    void sendPushNotification(String ticker, String title, String messageText) {

        Log.d("rlf_app", "send push notification");

        Intent notificationIntent = new Intent(this, ComplimentsActivity.class);
        // The MAIN action with the LAUNCHER category makes the tap target look like a launcher
        // start of the activity.
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // FLAG_CANCEL_CURRENT cancels any earlier pending intent with request code 0 before
        // creating this one.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager nm = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentIntent(contentIntent)
                // обязательные поля
                .setSmallIcon(R.drawable.notification_icon)
                .setTicker(ticker).setContentTitle(title)
                .setContentText(messageText)
                        // необязательные поля
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL) // звук, мигание, вибро
                .setVibrate(new long[] { 0, 1000 })
                .setSound(defaultSoundUri)
                .setStyle(new NotificationCompat.BigTextStyle().
                        bigText(messageText));

        PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK, "TAG");
        // The wake lock expires on its own after 15000 ms, since nothing here releases it.
        wakeLock.acquire(15000);

        Notification notification = builder.build();
        // Because the id is fixed at 1, each new message replaces the previous notification
        // instead of stacking.
        nm.notify(1, notification);

    }
}
