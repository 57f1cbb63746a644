package com.telrimex.mallcrm.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Registers the device for push messages. The registration token is kept in the app's
 * preferences, so only the first start registers.
 */
public class PushNotificationsHelper {

    /**
     * The sender id under which the push service delivers this app's messages.
     */
    private static final String SENDER_ID = "mallcrm";
    private static final String KEY_GCM_TOKEN = "gcm_token";

    private final Context context;

    private PushNotificationsHelper(Context context) {
        this.context = context;
    }

    public static PushNotificationsHelper instance(Context context) {
        return new PushNotificationsHelper(context);
    }

    public void registerGCMIfNeeded() {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (preferences.contains(KEY_GCM_TOKEN))
            return;

        // Registration blocks on the network, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String token = GoogleCloudMessaging.getInstance(context).register(SENDER_ID);
                    Log.d("rlf_app", "GCM token " + token);
                    preferences.edit().putString(KEY_GCM_TOKEN, token).apply();
                } catch (IOException e) {
                    Log.d("rlf_app", "GCM registration failed: " + e);
                }
            }
        }).start();
    }
}
