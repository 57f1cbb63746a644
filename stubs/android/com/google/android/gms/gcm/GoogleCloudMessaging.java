/*
 * Stand-in for Google Cloud Messaging's client (play-services-gcm is not served, and Google's push
 * service is not rebuilt): register hands out a new registration token made on this device.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    public String register(String... senderIds) throws IOException {
        return senderIds[0] + ":" + UUID.randomUUID();
    }
}
