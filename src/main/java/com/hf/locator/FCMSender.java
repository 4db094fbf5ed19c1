package com.hf.locator;

import com.google.android.gcm.server.Sender;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A GCM Sender that posts to FCM's HTTP endpoint instead of GCM's.
 */
public class FCMSender extends Sender {

    public static final String FCM_SEND_ENDPOINT = "https://fcm.googleapis.com/fcm/send";

    public FCMSender(String key) {
        super(key);
    }

    @Override
    protected HttpURLConnection getConnection(String url) throws IOException {
        return (HttpURLConnection) new URL(FCM_SEND_ENDPOINT).openConnection();
    }
}
